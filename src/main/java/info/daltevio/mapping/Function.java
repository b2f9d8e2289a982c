package info.daltevio.mapping;

import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Iterator;
import java.util.List;

/**
 * A transformation function used by a mapping element, described by the function
 * to apply, its arguments and its result.  
 */
public interface Function extends MappingResource {
	
	/**
	 * Sets the function to be used in the transformation
	 * 
	 * @param function the resource describing the function
	 */
	public void setFunctionURI(Resource function);
	
	/**
	 * Gets the function to be used in the transformation
	 * 
	 * @return the resource describing the function
	 */
	public Resource getFunctionURI();

	/**
	 * Adds a new argument to be consumed by this function
	 * 
	 * @param argument the node to be consumed as an argument in the function
	 */
	public void addArgument(RDFNode argument);

	/**
	 * List all the arguments of the function, it can be required for some functions that the order in which
	 * they are returned here is the correct one.
	 * 
	 * @return an iterator over all the arguments in this function.
	 */
	public Iterator<RDFNode> listArguments();

	/**
	 * Returns all the arguments of this function as an ordered list.
	 * 
	 * @return an ordered list of argument nodes
	 */
	public List<RDFNode> getArguments();
	
	/**
	 * Sets the result property of this function
	 * 
	 * @param result the a ontology resource representing the result property of the function.
	 */
	public void setResult(OntResource result);

	/**
	 * Returns the result property of this function
	 * 
	 * @return the a ontology resource representing the result property of the function
	 */
	public OntResource getResult();
	
}
