package info.daltevio.mapping;

import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Iterator;
import java.util.Set;

/**
 * A mapping element is the unit of the ontology mapping resource, containing the information of
 * how to map a source ontology term into a target term.  
 */
public interface MappingElement extends MappingResource {
	
	/**
	 * Sets the full mapping expression of this mapping
	 * 
	 * @param mappingExpression the node containing the mapping expression.
	 */
	public void setMappingExpression(Resource mappingExpression);
	
	/**
	 * Gets the full mapping expression of this mapping
	 * 
	 * @return the node containing the mapping expression.
	 */
	public Resource getMappingExpression();
	
	/**
	 * Gets the target of this ontology mapping
	 * 
	 * @return the target ontology term, which can be a class or property. 
	 */
	public OntResource getTargetElement();
	
	/**
	 * Sets the target of this ontology mapping
	 * 
	 * @param targetElement the term to interpret the source terms
	 */
	public void setTargetElement(OntResource targetElement);

	/**
	 * Adds a source element to be mapped by this mapping resource
	 * 
	 * @param resource the source element in the ontology mapping 
	 */
	public void addSourceElement(OntResource resource);
	
	/**
	 * Returns the ontology elements that are the source of this ontology mapping
	 * 
	 * @return a list of source elements
	 */
	public Iterator<OntResource> listSourceElements();
	
	/**
	 * Set the function to transform the source elements, which can be complex function
	 * operations involving multiple arguments including resources. 
	 * 
	 * @param function the transformation function
	 */
	public void setTransformationFunction(Function function);
	
	/**
	 * Returns a function description represented as RDF resource.
	 *  
	 * @return a resource representing the function to transform the sources
	 */
	public Function getTransformationFunction();
	
	/**
	 * Generates the SPARQL templates representing the expression
	 * of this ontology mapping.
	 * 
	 * @return a set of SPARQL templates
	 */
	public Set<SPARQLTemplate> toSPARQLTemplate();
}
