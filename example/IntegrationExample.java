import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.util.FileManager;

import info.daltevio.integration.IntegrationFactory;
import info.daltevio.integration.Mediator;
import info.daltevio.integration.Wrapper;
import info.daltevio.mapping.MappingFactory;
import info.daltevio.stubs.SPARQLEndpointStub;

/**
 * Integrates two SPARQL endpoints: one already speaks the target vocabulary (humans), the other is
 * mapped to it from its own (people), with names that fn:concat computes at the endpoint.
 */
public class IntegrationExample {

	private static final String DATA = "example/data/";

	public static void main(String[] args) throws Exception {
		// what an endpoint that runs the mapping templates does; the stand-ins run in this JVM
		MappingFactory.registerPropertyFunctions();
		SPARQLEndpointStub humans = new SPARQLEndpointStub(FileManager.get().loadModel(DATA + "humans-data.n3"), 0);
		SPARQLEndpointStub people = new SPARQLEndpointStub(FileManager.get().loadModel(DATA + "people-data.n3"), 0);
		try {
			Wrapper humansWrapper = IntegrationFactory.createWrapper(humans.getURL(), "http://example.org/humans#", DATA + "humans.n3");
			Wrapper peopleWrapper = IntegrationFactory.createWrapper(people.getURL(), "http://example.org/people#", DATA + "people.n3");

			Mediator mediator = IntegrationFactory.createMediator(null, "http://example.org/humans#", DATA + "humans.n3");
			mediator.addWrapper(humansWrapper);
			mediator.addWrapper(peopleWrapper, DATA + "people-to-humans.n3");

			Query query = QueryFactory.create("PREFIX ts: <http://example.org/humans#>\n"
					+ "SELECT ?name ?born WHERE { ?human a ts:Human ; ts:name ?name ; ts:born ?born }");
			ResultSetFormatter.out(System.out, mediator.executeSPARQLSelect(query), query);
		} finally {
			humans.stop();
			people.stop();
		}
	}
}
