package info.daltevio.mapping;

import com.hp.hpl.jena.ontology.OntClass;

import java.util.Iterator;

/**
 * A mapping element whose source and target terms are ontology classes.
 */
public interface ClassMapping extends MappingElement {
	
	/**
	 * Sets the target class of this mapping
	 * 
	 * @param targetClass the target to interpret the source classes
	 */
	public void setTargetClass(OntClass targetClass);
	
	/**
	 * Gets the target of this ontology mapping
	 * 
	 * @return the target ontology class
	 */
	public OntClass getTargetClass();

	/**
	 * Adds a source class to be mapped by this mapping resource
	 * 
	 * @param sourceClass a source class 
	 */
	public void addSourceClass(OntClass sourceClass);
	
	/**
	 * Returns the ontology classes that are the source of this ontology mapping
	 * 
	 * @return an iterator over the source classes
	 */
	public Iterator<OntClass> listSourceClasses();
	
}
