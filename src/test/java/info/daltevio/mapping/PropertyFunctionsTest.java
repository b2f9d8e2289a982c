/*
 * Runs each registered property function as the only pattern of a SELECT over an empty model, so
 * the only binding of ?r comes from the function itself. The test compares the lexical form of
 * that binding, and expects a query built with an argument of the wrong datatype to fail.
 */
package info.daltevio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.query.QueryBuildException;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The property functions registered from pfunctions.n3 compute in SPARQL queries.
 */
public class PropertyFunctionsTest {

	@BeforeClass
	public static void register() {
		MappingFactory.registerPropertyFunctions();
	}

	/**
	 * The function's result is bound to the subject ?r and the arguments go in the object list,
	 * e.g. "?r fn:concat ("a" 1 "b")".
	 */
	private static String call(String function, String args) {
		String query = "PREFIX fn: <http://www.w3.org/2005/xpath-functions#>\n"
				+ "PREFIX mf: <http://www.daltevio.info/mapping/functions#>\n"
				+ "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n"
				+ "SELECT ?r WHERE { ?r " + function + " " + args + " }";
		QueryExecution qexec = QueryExecutionFactory.create(query, ModelFactory.createDefaultModel());
		try {
			ResultSet rs = qexec.execSelect();
			// Only the first solution is read.
			return rs.nextSolution().getLiteral("r").getLexicalForm();
		} finally {
			// The execution is closed even when running the query throws.
			qexec.close();
		}
	}

	@Test
	public void functionsComputeAndRefuseWrongDatatypes() {
		// Positions count from 1, so characters 2 to 4 of "abcdef" give "bcd".
		assertEquals("bcd", call("fn:substring", "(\"abcdef\" \"2\"^^xsd:int \"3\"^^xsd:int)"));
		assertEquals("cdef", call("fn:substring", "(\"abcdef\" \"3\"^^xsd:int)"));
		// The first "l" in "hello" is reported as position 3, counting from 1.
		assertEquals("3", call("mf:index-of-string", "(\"hello\" \"l\")"));
		assertEquals("5", call("fn:numeric-add", "(\"2\"^^xsd:int \"3\"^^xsd:int)"));
		assertEquals("-3", call("fn:numeric-subtract", "(\"5\"^^xsd:int \"8\"^^xsd:int)"));
		// A plain integer argument is joined as its lexical form, "1".
		assertEquals("a1b", call("fn:concat", "(\"a\" 1 \"b\")"));
		try {
			// Only xsd:int is accepted here, so an xsd:integer argument is expected to be rejected
			// with QueryBuildException.
			call("fn:numeric-add", "(\"2\"^^xsd:integer \"3\"^^xsd:int)");
			fail("an xsd:integer argument must be refused");
		} catch (QueryBuildException expected) {
		}
	}
}
