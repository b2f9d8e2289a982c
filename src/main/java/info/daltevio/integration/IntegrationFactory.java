/*
 * Static entry points that build the two kinds of component. Each can start from an ontology model
 * already in memory or from a schema location, which is read and parsed through
 * IntegrationComponentImpl.loadSchema while the object is constructed.
 */
package info.daltevio.integration;

import com.hp.hpl.jena.ontology.OntModel;

import info.daltevio.integration.impl.MediatorImpl;
import info.daltevio.integration.impl.WrapperImpl;

public class IntegrationFactory {

	/**
	 * Private so that code outside the class cannot instantiate it; only the static methods are
	 * used.
	 */
	private IntegrationFactory(){}
	
	public static Wrapper createWrapper(String queryURL, String schemaURI, OntModel schema){
		return new WrapperImpl(queryURL, schemaURI, schema);
	}	
	
	public static Wrapper createWrapper(String queryURL, String schemaURI, String schemaFile){
		return new WrapperImpl(queryURL, schemaURI, schemaFile);
	}	
			
	public static Mediator createMediator(String queryURL, String schemaURI, OntModel schema){
		return new MediatorImpl(queryURL, schemaURI, schema);
	}
	
	public static Mediator createMediator(String queryURL, String schemaURI, String schemaFile){
		return new MediatorImpl(queryURL, schemaURI, schemaFile);
	}	
	
}
