/*
 * Builds a mapping from the people schema to the humans schema, either in code or loaded from
 * people-to-humans.n3. It checks that the mapping reads back and prints with prefixes, and that
 * its CONSTRUCT templates produce the expected triples when run over the people data. It also
 * checks how templates judge their relevance to a query, and which wrong inputs are refused. Both
 * schemas are loaded once, as RDFS models without inference, and are shared by every test.
 */
package info.daltevio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.RDF;

import info.daltevio.mapping.vocab.ABSTRACT_MAPPING;
import info.daltevio.mapping.vocab.RDFS_MAPPING;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

/**
 * Mapping models built in code or loaded from RDF, and their SPARQL templates.
 */
public class MappingModelTest {

	static final String SS = "http://example.org/people#";
	static final String TS = "http://example.org/humans#";
	/**
	 * Namespace for the URIs of the mapping elements, separate from the source and target schemas.
	 */
	static final String MAP = "http://example.org/mapping#";

	/**
	 * Static fields are loaded when the class loads, so a missing schema file fails every test in
	 * the class at once.
	 */
	static final OntModel PEOPLE = schema("people.n3");
	static final OntModel HUMANS = schema("humans.n3");

	static OntModel schema(String file) {
		return ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM, FileManager.get().loadModel(file));
	}

	/**
	 * People and scientists become humans; birth years are copied as they are; a name is the first
	 * name, a space and the initial of the last name: fn:concat(firstName, " ",
	 * fn:substring(lastName, 1, 1)).
	 */
	static MappingModel mappingInCode() {
		// Source schema first, target schema second; the other tests rely on this direction.
		MappingModel mapping = MappingFactory.createMappingModel("http://example.org/mapping", PEOPLE, HUMANS);
		ClassMapping human = mapping.createClassMapping(MAP + "human");
		human.addSourceClass(PEOPLE.getOntClass(SS + "Person"));
		human.addSourceClass(PEOPLE.getOntClass(SS + "Scientist"));
		human.setTargetClass(HUMANS.getOntClass(TS + "Human"));

		// A one-to-one property mapping needs no function; its values are copied unchanged.
		PropertyMapping born = mapping.createPropertyMapping(MAP + "born");
		born.addSourceProperty(PEOPLE.getOntProperty(SS + "birthYear"));
		born.setTargetProperty(HUMANS.getOntProperty(TS + "born"));

		// Arguments are kept in order, so this is substring(lastName, 1, 1): the first character,
		// which turns "Lovelace" into "L".
		Function initial = mapping.createFunction(MAP + "initial");
		initial.setFunctionURI(mapping.createResource("http://www.w3.org/2005/xpath-functions#substring"));
		initial.addArgument(PEOPLE.getOntProperty(SS + "lastName"));
		initial.addArgument(mapping.createTypedLiteral(1));
		initial.addArgument(mapping.createTypedLiteral(1));
		// The nested function is passed as an argument, so "Ada", " " and "L" are joined into "Ada
		// L".
		Function name = mapping.createFunction(MAP + "name");
		name.setFunctionURI(mapping.createResource("http://www.w3.org/2005/xpath-functions#concat"));
		name.addArgument(PEOPLE.getOntProperty(SS + "firstName"));
		name.addArgument(mapping.createLiteral(" "));
		name.addArgument(initial);
		name.setResult(HUMANS.getOntProperty(TS + "name"));

		// Two source properties map to one target property, so a transformation function is
		// needed; without one the mapping is refused, as a test below shows.
		PropertyMapping named = mapping.createPropertyMapping(MAP + "name-mapping");
		named.addSourceProperty(PEOPLE.getOntProperty(SS + "firstName"));
		named.addSourceProperty(PEOPLE.getOntProperty(SS + "lastName"));
		named.setTargetProperty(HUMANS.getOntProperty(TS + "name"));
		named.setTransformationFunction(name);
		named.addSourceClassContext(PEOPLE.getOntClass(SS + "Person"));
		named.addTargetClassContext(HUMANS.getOntClass(TS + "Human"));
		named.addClassMappingContext(human);
		return mapping;
	}

	/**
	 * Consumes the iterator while counting, so each list call gets a fresh iterator.
	 */
	static int count(Iterator<?> it) {
		int n = 0;
		for (; it.hasNext(); it.next()) {
			n++;
		}
		return n;
	}

	@Test
	public void mappingModelBuiltInCodeReadsBack() {
		MappingModel mapping = mappingInCode();

		assertEquals(TS + "Human", mapping.getClassMapping(MAP + "human").getTargetClass().getURI());
		assertEquals(2, count(mapping.getClassMapping(MAP + "human").listSourceClasses()));
		PropertyMapping named = mapping.getPropertyMapping(MAP + "name-mapping");
		assertEquals(TS + "name", named.getTargetProperty().getURI());
		assertEquals(2, count(named.listSourceProperties()));
		assertEquals(SS + "Person", named.listSourceClassContexts().next().getURI());
		assertEquals(TS + "Human", named.listTargetClassContexts().next().getURI());
		assertEquals(MAP + "human", named.listClassMappingContexts().next().getURI());

		Function name = named.getTransformationFunction();
		assertEquals(TS + "name", name.getResult().getURI());
		// Arguments come back in the order they were added, with the nested function as a resource
		// equal to the one looked up by URI.
		RDFNode[] expected = { PEOPLE.getOntProperty(SS + "firstName"), mapping.createLiteral(" "), mapping.getFunction(MAP + "initial") };
		assertEquals(Arrays.asList(expected), name.getArguments());

		assertEquals(1, count(mapping.listClassMappings()));
		assertEquals(2, count(mapping.listPropertyMappings()));
		assertEquals(2, count(mapping.listFunctions()));
		// The element count is the 1 class mapping plus the 2 property mappings, so the 2
		// functions are not counted as elements.
		assertEquals(3, count(mapping.listMappingElements()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mapping.write(out, "N3");
		String n3 = out.toString();
		assertTrue(n3, n3.contains("am:sourceModel") && n3.contains("mm:ClassMapping") && n3.contains("ss:Person") && n3.contains("ts:Human"));
		// The output must use the am:, mm:, ss: and ts: prefixes rather than the full namespaces.
		assertFalse(n3, n3.contains(ABSTRACT_MAPPING.NS + "sourceModel") || n3.contains(RDFS_MAPPING.NS + "ClassMapping"));
	}

	@Test
	public void mappingModelLoadsFromRDF() {
		MappingModel fromFiles = MappingFactory.loadMappingModel("people-to-humans.n3", "people.n3", "humans.n3");
		MappingModel fromModels = MappingFactory.loadMappingModel("people-to-humans.n3", PEOPLE, HUMANS);
		for (MappingModel mapping : new MappingModel[] { fromFiles, fromModels }) {
			// The mapping's URI is read from the mapping file, since neither argument supplies it.
			assertEquals("http://example.org/people-to-humans#", mapping.getURI());
			assertEquals(SS, mapping.getSourceModelURI());
			assertEquals(TS, mapping.getTargetModelURI());
			assertEquals(3, count(mapping.listMappingElements()));
		}
	}

	@Test
	public void templatesCarryOutTheMappingEachTimeTheyAreGenerated() {
		// Registered here as well, so this test runs on its own; the templates call fn:concat and
		// fn:substring when executed locally.
		MappingFactory.registerPropertyFunctions();
		MappingModel mapping = mappingInCode();
		Model people = FileManager.get().loadModel("people.n3");
		// Generation is repeated ten times to check that each call gives the same, complete set of
		// templates.
		for (int call = 0; call < 10; call++) {
			Set<SPARQLTemplate> templates = mapping.generateSPARQLTemplates();
			// one a source class, one a property mapping
			assertEquals(4, templates.size());
			// All the CONSTRUCT results go into one model, so a triple produced by two templates
			// is stored once.
			Model result = ModelFactory.createDefaultModel();
			for (SPARQLTemplate template : templates) {
				result.add(QueryExecutionFactory.create(template.getQuery(), people).execConstruct());
			}
			Resource ada = result.getResource("http://example.org/people/ada");
			// The name follows the worked example: "Ada", a space and the first letter of the last
			// name.
			assertTrue(ada.hasProperty(result.getProperty(TS, "name"), "Ada L"));
			assertTrue(ada.hasProperty(result.getProperty(TS, "born"), result.createTypedLiteral(Integer.valueOf(1815))));
			assertTrue(ada.hasProperty(RDF.type, result.getResource(TS + "Human")));
			// two people, each with a type, a birth year and a name
			assertEquals(6, result.size());
		}
	}

	@Test
	public void templateIsRelevantToQueriesHoldingItsHead() {
		MappingModel mapping = MappingFactory.loadMappingModel("people-to-humans.n3", PEOPLE, HUMANS);
		// The object is a constant literal that no template produces, yet the class and name
		// templates still count as relevant: relevance is judged by predicate and class, not by
		// the literal value.
		Query names = QueryFactory.create("PREFIX ts: <" + TS + ">\nSELECT ?h WHERE { ?h a ts:Human ; ts:name \"Ada Lovelace\" }");
		Query anyProperty = QueryFactory.create("PREFIX ts: <" + TS + ">\nSELECT ?h WHERE { ?h a ts:Human ; ?p ?v }");
		int relevant = 0;
		for (SPARQLTemplate template : mapping.generateSPARQLTemplates()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			template.serialize(out);
			// A template is told apart by its printed head, so this test depends on serialize
			// using the ts: prefix.
			boolean born = out.toString().contains("ts:born");
			assertTrue(out.toString().contains("CONSTRUCT"));
			// the printed query parses again
			assertTrue(QueryFactory.create(out.toString()).isConstructType());
			// the class and name templates are relevant, the born template is not
			assertEquals(!born, template.isRelevant(names));
			relevant += template.isRelevant(names) ? 1 : 0;
			// a variable predicate is frozen as other variables are: only the class template's head is held
			assertEquals(out.toString().contains("ts:Human"), template.isRelevant(anyProperty));
		}
		// Exactly two templates match the names query, the class template and the name template.
		assertEquals(2, relevant);
	}

	@Test
	public void termsOfTheWrongKindAreRefused() {
		MappingModel mapping = MappingFactory.createMappingModel("http://example.org/mapping", PEOPLE, HUMANS);
		ClassMapping classMapping = mapping.createClassMapping(MAP + "class");
		PropertyMapping propertyMapping = mapping.createPropertyMapping(MAP + "property");
		// Each call gives a mapping a term of the wrong kind: a property where a class is due, or
		// the reverse.
		Runnable[] refused = {
			() -> classMapping.addSourceElement(PEOPLE.getOntProperty(SS + "firstName")),
			() -> classMapping.setTargetElement(HUMANS.getOntProperty(TS + "name")),
			() -> propertyMapping.addSourceElement(PEOPLE.getOntClass(SS + "Person")),
			() -> propertyMapping.setTargetElement(HUMANS.getOntClass(TS + "Human")),
		};
		for (Runnable call : refused) {
			try {
				call.run();
				// fail throws an AssertionError, which the catch below does not handle, so a call
				// that is not refused fails the test.
				fail("a term of the wrong kind must be refused");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void manyToOneWithoutFunctionIsRefused() {
		MappingModel mapping = MappingFactory.createMappingModel("http://example.org/mapping", PEOPLE, HUMANS);
		PropertyMapping named = mapping.createPropertyMapping(MAP + "name");
		named.addSourceProperty(PEOPLE.getOntProperty(SS + "firstName"));
		named.addSourceProperty(PEOPLE.getOntProperty(SS + "lastName"));
		named.setTargetProperty(HUMANS.getOntProperty(TS + "name"));
		// No transformation function is set, so the test expects IllegalArgumentException by the
		// time templates are generated at the latest.
		mapping.generateSPARQLTemplates();
	}

	@Test(expected = IllegalArgumentException.class)
	public void schemaWithoutDefaultPrefixIsRefused() {
		OntModel noPrefix = ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM);
		// add copies the statements of the humans schema but not its prefix mappings, so the new
		// model has no default prefix.
		noPrefix.add(HUMANS);
		MappingFactory.createMappingModel("http://example.org/mapping", PEOPLE, noPrefix);
	}
}
