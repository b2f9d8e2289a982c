/*
 * Runs queries unchanged against the remote SPARQL endpoint at this component's query URL. Each
 * call opens a remote execution and closes it in a finally block, so the execution is released
 * even when the request throws. SELECT results are copied into memory before closing, so the
 * returned result set can still be iterated afterwards.
 */
package info.daltevio.integration.impl;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import info.daltevio.integration.Wrapper;

public class WrapperImpl  extends IntegrationComponentImpl implements Wrapper {

	 public WrapperImpl(String queryURL, String schemaURI,  OntModel schema){
		super(queryURL, schemaURI, schema);
	 }

	 public WrapperImpl(String queryURL, String schemaURI,  String schemaFile){
		super(queryURL, schemaURI, schemaFile);
	 }

	public Model executeSPARQLConstruct(Query constructQuery){
	
		QueryExecution qexec = QueryExecutionFactory.sparqlService(super.getSPARQLQueryURL(), constructQuery);
		
		Model result;
		try {
			// execConstruct returns a finished model, so it needs no copy before the execution
			// closes.
			result = qexec.execConstruct();
		} finally {
			qexec.close();
		}
		
		return result;
	}

	public ResultSet executeSPARQLSelect(Query selectQuery){
		
		QueryExecution qexec = QueryExecutionFactory.sparqlService(super.getSPARQLQueryURL(), selectQuery);
		
		ResultSet memResultSet;
		try {
			ResultSet result = qexec.execSelect();
			// Copy the results into memory before the execution is closed
			memResultSet = new ResultSetMem(result);
		} finally {
			qexec.close();
		}
		
		return memResultSet;
		
	}	

}
