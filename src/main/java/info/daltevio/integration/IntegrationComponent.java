/*
 * Defines what wrappers and mediators both offer: the address of a SPARQL endpoint, a schema URI
 * and RDFS schema model, and execution of SELECT and CONSTRUCT queries.
 */
package info.daltevio.integration;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;

public interface IntegrationComponent {

	public String getSPARQLQueryURL();
	public String getSchemaURI();
	
	public OntModel getSchema();
	
	public ResultSet executeSPARQLSelect(Query selectQuery);
	public Model executeSPARQLConstruct(Query constructQuery);
}
