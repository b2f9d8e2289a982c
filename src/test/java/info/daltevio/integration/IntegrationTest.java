/*
 * Starts three HTTP endpoints over the humans, people and staff test models once for the whole
 * class, then builds wrappers and mediators over them and checks the rows and graphs they return.
 * The property functions are registered before any endpoint starts, because the endpoints answer
 * queries with ARQ in this JVM and the mapped templates call fn:concat and fn:substring. The
 * endpoints are shared, but each test builds its own mediator. Results are sorted before they are
 * compared, so the order in which endpoints or wrappers answer does not matter.
 */
package info.daltevio.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
 * Wrappers of stand-in endpoints, and a mediator over plain and mapped wrappers.
 */
public class IntegrationTest {

	/**
	 * The same namespace is the mediator's schema URI and the ts: prefix in every query, so
	 * queries are written in the target vocabulary only.
	 */
	static final String HUMANS = "http://example.org/humans#";
	static final String PREFIX = "PREFIX ts: <" + HUMANS + ">\n";
	static final String NAMES = PREFIX + "SELECT ?name WHERE { ?human a ts:Human ; ts:name ?name }";

	static SPARQLEndpointStub humans;
	static SPARQLEndpointStub people;
	static SPARQLEndpointStub staff;

	/**
	 * The servers and the function registry are static, so they are set up once and serve every
	 * test in the class.
	 */
	@BeforeClass
	public static void start() throws Exception {
		MappingFactory.registerPropertyFunctions();
		// Port 0 lets the system pick a free port; getURL reports the port actually bound, which
		// is why wrappers always take the URL from the endpoint object.
		humans = new SPARQLEndpointStub(FileManager.get().loadModel("humans.n3"), 0);
		people = new SPARQLEndpointStub(FileManager.get().loadModel("people.n3"), 0);
		staff = new SPARQLEndpointStub(FileManager.get().loadModel("staff.n3"), 0);
	}

	/**
	 * Stops all three servers after the last test, so no server is left listening.
	 */
	@AfterClass
	public static void stop() {
		humans.stop();
		people.stop();
		staff.stop();
	}

	static Wrapper wrapper(SPARQLEndpointStub endpoint, String schemaFile) {
		return IntegrationFactory.createWrapper(endpoint.getURL(), "http://example.org/" + schemaFile, schemaFile);
	}

	/**
	 * A fresh mediator in the humans vocabulary with no wrappers yet; the first argument is passed
	 * as null.
	 */
	static Mediator mediator() {
		return IntegrationFactory.createMediator(null, HUMANS, "humans.n3");
	}

	/** Walks the rows one by one, as a caller does, and gives the sorted values of a variable. */
	static List<String> values(ResultSet rows, String variable) {
		List<String> values = new ArrayList<String>();
		while (rows.hasNext()) {
			// Each row must bind the variable to a literal, because only its lexical form is kept.
			values.add(rows.nextSolution().getLiteral(variable).getLexicalForm());
		}
		// Sorting makes the comparison independent of row order, but duplicate values stay in the
		// list.
		Collections.sort(values);
		return values;
	}

	static List<String> names(ResultSet rows) {
		return values(rows, "name");
	}

	@Test
	public void wrapperSchemaIsFoundOnTheClassPathOrAsAFile() {
		Wrapper fromClassPath = wrapper(humans, "humans.n3");
		// Here the schema comes from a path relative to the working directory, and it is the staff
		// schema on the humans endpoint; only the schema is checked, so the mismatch does not
		// matter.
		Wrapper fromFile = IntegrationFactory.createWrapper(humans.getURL(), HUMANS, "src/test/resources/staff.n3");
		assertNotNull(fromClassPath.getSchema().getOntClass(HUMANS + "Human"));
		assertNotNull(fromFile.getSchema().getOntClass("http://example.org/staff#Employee"));
	}

	@Test
	public void wrapperSelectReturnsTheEndpointsRows() {
		assertEquals(Arrays.asList("Grace Hopper"),
				names(wrapper(humans, "humans.n3").executeSPARQLSelect(QueryFactory.create(NAMES))));
	}

	@Test
	public void wrapperConstructReturnsTheEndpointsGraph() {
		Model graph = wrapper(people, "people.n3").executeSPARQLConstruct(QueryFactory.create(
				"PREFIX ss: <http://example.org/people#>\n"
				+ "CONSTRUCT { ?person ss:firstName ?first } WHERE { ?person ss:firstName ?first }"));
		// Only the two firstName triples come back, so the sorted objects are exactly the two
		// first names.
		assertEquals(Arrays.asList("Ada", "Alan"), objects(graph));
	}

	@Test
	public void mediatorTakesWrappersPlainOrWithAMapping() {
		// This mediator is built from an already loaded schema model rather than from a file name.
		Mediator mediator = IntegrationFactory.createMediator(null, HUMANS, wrapper(humans, "humans.n3").getSchema());
		Wrapper plain = wrapper(humans, "humans.n3");
		Wrapper mapped = wrapper(people, "people.n3");
		mediator.addWrapper(plain);
		// The mapping is loaded with the wrapper's schema as its source and the mediator's schema
		// as its target.
		mediator.addWrapper(mapped, MappingFactory.loadMappingModel("people-to-humans.n3", mapped.getSchema(), mediator.getSchema()));
		mediator.addWrapper(plain);

		// There were three addWrapper calls but only two distinct wrappers, so adding the same
		// wrapper object again is expected not to register it twice.
		assertEquals(2, mediator.getIntegratedWrappers().size());
		assertTrue(mediator.getIntegratedWrappers().contains(mapped));
		assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing", "Grace Hopper"),
				names(mediator.executeSPARQLSelect(QueryFactory.create(NAMES))));
	}

	@Test
	public void selectOverPlainWrappersKeepsEveryRow() {
		Mediator mediator = mediator();
		mediator.addWrapper(wrapper(humans, "humans.n3"));
		// These are two distinct wrapper objects over one endpoint, unlike the repeated object
		// above, so both are kept and the single row comes back twice.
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

		// This wrapper is added after a query has already run; the next query must include the
		// staff rows, so the mediator is expected to pick up wrappers added late.
		mediator.addWrapper(wrapper(staff, "staff.n3"), "staff-to-humans.n3");
		assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing", "Edsger Dijkstra", "Grace Hopper"),
				names(mediator.executeSPARQLSelect(QueryFactory.create(NAMES))));
	}

	@Test
	public void mappedWrapperWithNoRelevantTemplateGivesNoRows() {
		Mediator mediator = mediator();
		mediator.addWrapper(wrapper(humans, "humans.n3"));
		mediator.addWrapper(wrapper(staff, "staff.n3"), "staff-to-humans.n3");

		// The staff mapping gives no template for ts:born, so the staff wrapper contributes no
		// rows and only the humans endpoint's one value remains.
		assertEquals(Arrays.asList("1906"), values(mediator.executeSPARQLSelect(QueryFactory.create(
				PREFIX + "SELECT ?born WHERE { ?human ts:born ?born }")), "born"));
	}

	@Test
	public void constructReturnsTheUnionOfTheWrappersGraphs() {
		Mediator mediator = mediator();
		mediator.addWrapper(wrapper(humans, "humans.n3"));
		mediator.addWrapper(wrapper(people, "people.n3"), "people-to-humans.n3");
		mediator.addWrapper(wrapper(staff, "staff.n3"), "staff-to-humans.n3");
		Query query = QueryFactory.create(PREFIX
				+ "CONSTRUCT { ?human ts:name ?name } WHERE { ?human a ts:Human ; ts:name ?name }");

		// the same query object twice: running it over a virtual graph must leave it fit to send
		for (int run = 0; run < 2; run++) {
			assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing", "Edsger Dijkstra", "Grace Hopper"),
					objects(mediator.executeSPARQLConstruct(query)));
		}
	}

	/**
	 * Reads each statement's object as a string, so the graphs compared here must hold only
	 * literal objects.
	 */
	static List<String> objects(Model graph) {
		List<String> objects = new ArrayList<String>();
		for (StmtIterator it = graph.listStatements(); it.hasNext();) {
			objects.add(it.nextStatement().getString());
		}
		Collections.sort(objects);
		return objects;
	}
}
