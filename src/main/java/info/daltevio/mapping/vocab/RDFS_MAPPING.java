/*
 * Builds the RDFS mapping vocabulary, three properties and three classes, as constants in its own
 * in-memory RDFS ontology model. That model is separate from the abstract mapping one, so
 * statements about these terms land in a different model. Static initialisation order matters here
 * too: m_model and NS are declared before the constants that use them.
 */
package info.daltevio.mapping.vocab;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

public class RDFS_MAPPING {
	/** Ontology model of RDFS mapping ontology. */
	  public static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.RDFS_MEM, null );
	 /** Ontology namespace */
	  public static final String NS = "http://www.daltevio.info/vocab/mapping/rdfs-mapping#";

	  /** Get the URI of the ontology as string */
	  public static String getURI() {
		  // Same value as the URI of NAMESPACE.
		  return NS;
	  }

	  /** Get model namespace */
	  public static final Resource NAMESPACE = m_model.createResource( NS );

	  //create properties for the vocab
	  
	  public static final OntProperty classMappingContext = m_model.createOntProperty( NS + "classMappingContext" );
	  
	  public static final OntProperty sourceClassContext = m_model.createOntProperty( NS + "sourceClassContext" );
	  
	  public static final OntProperty targetClassContext = m_model.createOntProperty( NS + "targetClassContext" );
	  
	  /**
	   * Typed rdfs:Class in this model through its RDFS profile.
	   */
	  public static final OntClass ClassMapping = m_model.createClass( NS + "ClassMapping" );
	  public static final OntClass PropertyMapping = m_model.createClass( NS + "PropertyMapping" );
	  public static final OntClass RDFSMappingModel = m_model.createClass( NS + "RDFSMappingModel" );
}
