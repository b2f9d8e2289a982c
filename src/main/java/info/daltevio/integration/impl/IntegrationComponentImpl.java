/*
 * Holds the state shared by wrappers and mediators: the endpoint URL, the schema URI and the
 * schema model. These are set in a constructor and can be changed afterwards only by subclasses,
 * through the protected setters. Subclasses supply the two query methods. A schema is given either
 * as a model or as a location, which loadSchema reads into an in-memory RDFS ontology model.
 */
package info.daltevio.integration.impl;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.FileManager;

import info.daltevio.integration.IntegrationComponent;

public abstract class IntegrationComponentImpl implements IntegrationComponent {


	private String queryURL;
	private String schemaURI;
	private OntModel schema;

	

	
	protected IntegrationComponentImpl( String queryURL, String schemaURI, OntModel schema){
		this.queryURL=queryURL;
		this.schemaURI=schemaURI;
		this.schema=schema;
	}

	protected IntegrationComponentImpl( String queryURL, String schemaURI, String schemaFile){
		// Chains to the model constructor with a null schema, then replaces it with the schema
		// loaded from the file.
		this(queryURL, schemaURI,(OntModel) null);
		this.schema = loadSchema(schemaFile);
	}
	
	
	public String getSPARQLQueryURL(){
		return this.queryURL;
	}
	
	public String getSchemaURI(){
		return this.schemaURI;
	}


	public OntModel getSchema(){
		return this.schema;
	}
	
	public abstract ResultSet executeSPARQLSelect(Query selectQuery);
	public abstract Model executeSPARQLConstruct(Query constructQuery);
	
	protected void setSPARQLQueryURL(String queryURL){
		this.queryURL=queryURL;
	}	

	protected void setSchemaURI(String schemaURI){
		this.schemaURI=schemaURI;
	}	
	
	protected void setSchema(OntModel schema){
		this.schema=schema;
	}
	
	
	protected OntModel loadSchema(String schemaFile){
		FileManager fileManager = new FileManager();
        // FileManager tries locators in the order they were added: the classpath, then the file
        // system, then URLs. A classpath resource therefore wins over a file with the same name.
        fileManager.addLocatorClassLoader(getClass().getClassLoader());
        fileManager.addLocatorFile();
        fileManager.addLocatorURL();
        Model inputModel = fileManager.loadModel(schemaFile);  
        // Wraps the loaded statements as an in-memory RDFS ontology model; no OWL reasoning
        // applies.
        OntModel ontModel = ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM, inputModel);
        return ontModel;
	}	
}
