/*
 * Builds the abstract mapping vocabulary as constants in one shared in-memory RDFS ontology model:
 * ten properties, four classes and four individuals. Each is named by appending a local name to
 * the namespace string. Loading the class fills the model during static initialisation, and the
 * individuals are typed as MappingExpression in that same model.
 */
package info.daltevio.mapping.vocab;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Static fields initialise in textual order, so m_model and NS must stay above every constant
 * built from them; moving them lower would leave them null when those creating calls run.
 */
public class ABSTRACT_MAPPING {
	/** Ontology model of abstract mapping ontology. */
	  public static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.RDFS_MEM, null );
	 /** Ontology namespace */
	  public static final String NS = "http://www.daltevio.info/vocab/mapping/abstract-mapping#";

	  /** Get the URI of the ontology as string */
	  public static String getURI() {
		  // Returns the bare namespace string, which is also the URI of NAMESPACE.
		  return NS;
	  }

	  /** Get model namespace */
	  public static final Resource NAMESPACE = m_model.createResource( NS );

	  //create properties for the vocab
	  public static final OntProperty argument = m_model.createOntProperty( NS + "argument" );
	  
	  /**
	   * Each property URI is NS plus its local name, for example NS + "expression" gives a URI
	   * ending in abstract-mapping#expression.
	   */
	  public static final OntProperty expression = m_model.createOntProperty( NS + "expression" );
	  
	  public static final OntProperty functionURI = m_model.createOntProperty( NS + "functionURI" );
	  
	  /**
	   * Java-Class implementing the behavior of a function.
	   */
	  public static final OntProperty javaClass = m_model.createOntProperty( NS + "javaClass" );
	  
	  public static final OntProperty result = m_model.createOntProperty( NS + "result" );
	  
	  public static final OntProperty sourceElement = m_model.createOntProperty( NS + "sourceElement" );
	  
	  public static final OntProperty sourceModel = m_model.createOntProperty( NS + "sourceModel" );
	  
	  public static final OntProperty targetElement = m_model.createOntProperty( NS + "targetElement" );
	  
	  /**
	   * @see #sourceModel
	   */
	  public static final OntProperty targetModel = m_model.createOntProperty( NS + "targetModel" );
	  
	  public static final OntProperty transFunction = m_model.createOntProperty( NS + "transFunction" );
	  
	  
	  
	  /**
	   * Created through the RDFS profile of m_model, so these classes are typed rdfs:Class there.
	   */
	  public static final OntClass Function = m_model.createClass( NS + "Function" );
	  public static final OntClass MappingElement = m_model.createClass( NS + "MappingElement" );
	  public static final OntClass MappingExpression = m_model.createClass( NS + "MappingExpression" );
	  public static final OntClass MappingModel = m_model.createClass( NS + "MappingModel" );
	  
	  /**
	   * MappingExpression must already exist when these run, because createIndividual adds a type
	   * statement pointing at it.
	   */
	  public static final Individual equivalent = m_model.createIndividual( NS + "equivalent", MappingExpression );
	  public static final Individual overlap = m_model.createIndividual( NS + "overlap", MappingExpression );
	  public static final Individual sourceInclude = m_model.createIndividual( NS + "sourceInclude", MappingExpression );
	  public static final Individual targetInclude = m_model.createIndividual( NS + "targetInclude", MappingExpression );
}
