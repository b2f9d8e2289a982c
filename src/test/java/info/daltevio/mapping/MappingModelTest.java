package info.daltevio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.FileManager;

import info.daltevio.mapping.vocab.ABSTRACT_MAPPING;
import info.daltevio.mapping.vocab.RDFS_MAPPING;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * J8 to J10: mapping models built in code or loaded from RDF, and their SPARQL templates.
 */
public class MappingModelTest {

	static OntModel schema(String file) {
		return ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM, FileManager.get().loadModel(file));
	}

	@Test
	public void writtenModelUsesTheMappingPrefixes() {
		OntModel people = schema("people.n3");
		OntModel humans = schema("humans.n3");
		MappingModel mapping = MappingFactory.createMappingModel("http://example.org/mapping", people, humans);
		ClassMapping classMapping = mapping.createClassMapping("http://example.org/mapping#person");
		classMapping.addSourceClass(people.getOntClass("http://example.org/people#Person"));
		classMapping.setTargetClass(humans.getOntClass("http://example.org/humans#Human"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mapping.write(out, "N3");
		String n3 = out.toString();
		assertTrue(n3, n3.contains("am:sourceModel"));
		assertTrue(n3, n3.contains("mm:ClassMapping"));
		assertFalse(n3, n3.contains(ABSTRACT_MAPPING.NS + "sourceModel"));
		assertFalse(n3, n3.contains(RDFS_MAPPING.NS + "ClassMapping"));
	}

	@Test
	public void templatesCanBeGeneratedAgainAndAgain() {
		MappingModel mapping = MappingFactory.loadMappingModel("people-to-humans.n3", "people.n3", "humans.n3");
		for (int call = 0; call < 10; call++) {
			assertEquals(3, mapping.generateSPARQLTemplates().size());
		}
	}
}
