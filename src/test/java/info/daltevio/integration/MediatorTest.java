package info.daltevio.integration;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.FileManager;

import info.daltevio.mapping.MappingFactory;
import info.daltevio.stubs.SPARQLEndpointStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J4 to J7: a mediator over plain and mapped wrappers of stand-in endpoints.
 */
public class MediatorTest {

	static final String HUMANS = "http://example.org/humans#";
	static final String NAMES = "PREFIX ts: <" + HUMANS + ">\n"
			+ "SELECT ?name WHERE { ?human a ts:Human ; ts:name ?name }";

	static SPARQLEndpointStub humans;
	static SPARQLEndpointStub people;
	static SPARQLEndpointStub staff;

	@BeforeClass
	public static void start() throws Exception {
		MappingFactory.registerPropertyFunctions();
		humans = new SPARQLEndpointStub(FileManager.get().loadModel("humans.n3"), 0);
		people = new SPARQLEndpointStub(FileManager.get().loadModel("people.n3"), 0);
		staff = new SPARQLEndpointStub(FileManager.get().loadModel("staff.n3"), 0);
	}

	@AfterClass
	public static void stop() {
		humans.stop();
		people.stop();
		staff.stop();
	}

	static Wrapper wrapper(SPARQLEndpointStub endpoint, String schemaFile) {
		return IntegrationFactory.createWrapper(endpoint.getURL(), "http://example.org/" + schemaFile, schemaFile);
	}

	static Mediator mediator() {
		return IntegrationFactory.createMediator(null, HUMANS, "humans.n3");
	}

	/** Walks the rows one by one, as a caller does, and gives the sorted names. */
	static List<String> names(ResultSet rows) {
		List<String> names = new ArrayList<String>();
		while (rows.hasNext()) {
			names.add(rows.nextSolution().getLiteral("name").getLexicalForm());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void selectOverPlainWrappersKeepsEveryRow() {
		Mediator mediator = mediator();
		mediator.addWrapper(wrapper(humans, "humans.n3"));
		mediator.addWrapper(wrapper(humans, "humans.n3"));

		assertEquals(Arrays.asList("Grace Hopper", "Grace Hopper"),
				names(mediator.executeSPARQLSelect(QueryFactory.create(NAMES))));
	}

	@Test
	public void selectRunsEachMappedWrappersOwnMapping() {
		Mediator mediator = mediator();
		mediator.addWrapper(wrapper(humans, "humans.n3"));
		mediator.addWrapper(wrapper(people, "people.n3"), "people-to-humans.n3");
		assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing", "Grace Hopper"),
				names(mediator.executeSPARQLSelect(QueryFactory.create(NAMES))));

		mediator.addWrapper(wrapper(staff, "staff.n3"), "staff-to-humans.n3");
		assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing", "Edsger Dijkstra", "Grace Hopper"),
				names(mediator.executeSPARQLSelect(QueryFactory.create(NAMES))));
	}

	@Test
	public void constructReturnsTheUnionOfTheWrappersGraphs() {
		Mediator mediator = mediator();
		mediator.addWrapper(wrapper(humans, "humans.n3"));
		mediator.addWrapper(wrapper(people, "people.n3"), "people-to-humans.n3");
		mediator.addWrapper(wrapper(staff, "staff.n3"), "staff-to-humans.n3");
		Query query = QueryFactory.create("PREFIX ts: <" + HUMANS + ">\n"
				+ "CONSTRUCT { ?human ts:name ?name } WHERE { ?human a ts:Human ; ts:name ?name }");

		// the same query object twice: running it over a virtual graph must leave it fit to send
		for (int run = 0; run < 2; run++) {
			Model graph = mediator.executeSPARQLConstruct(query);
			List<String> names = new ArrayList<String>();
			for (StmtIterator it = graph.listStatements(); it.hasNext();) {
				names.add(it.nextStatement().getString());
			}
			Collections.sort(names);
			assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing", "Edsger Dijkstra", "Grace Hopper"), names);
		}
	}
}
