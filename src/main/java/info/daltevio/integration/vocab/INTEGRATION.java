/*
 * Vocabulary constants for describing integration components in RDF: one namespace, seven
 * properties and three classes. All of them are created in one private in-memory RDFS model when
 * the class loads.
 */
package info.daltevio.integration.vocab;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

public class INTEGRATION {
	/**
	 * Declared before the constants that use it, because static initialisers run in textual order;
	 * placed after them, it would still be null when they call it.
	 */
	private static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.RDFS_MEM, null);

	public static String getURI() {
		return NS;
	}

	/**
	 * A compile-time constant, so the initialisers can use it even though getURI appears above it.
	 */
	public static final String NS = "http://www.daltevio.info/vocab/integration_components.rdf#";

	/**
	 * Each term URI is NS followed by a local name; for example, port is NS + "port", ending in
	 * "#port".
	 */
	public static final Resource NAMESPACE = m_model.createResource(NS);

	public static final OntProperty baseURI = m_model.createOntProperty(NS + "baseURI");

	public static final OntProperty integratesWrapper = m_model.createOntProperty(NS + "integratesWrapper");
	
	public static final OntProperty mappingFile = m_model.createOntProperty(NS + "mappingFile");

	public static final OntProperty port = m_model.createOntProperty(NS + "port");
	
	public static final OntProperty queryURL = m_model.createOntProperty(NS + "queryURL");	

	public static final OntProperty schemaFile = m_model.createOntProperty(NS + "schemaFile");


	public static final OntProperty schemaURI = m_model.createOntProperty(NS + "schemaURI");



	public static final OntClass IntegrationComponent = m_model.createClass(NS + "IntegrationComponent");

	public static final OntClass Mediator = m_model.createClass(NS + "Mediator");

	public static final OntClass Wrapper = m_model.createClass(NS + "Wrapper");



}
