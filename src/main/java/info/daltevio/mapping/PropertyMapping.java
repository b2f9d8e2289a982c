package info.daltevio.mapping;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntProperty;

import java.util.Iterator;

/**
 * A mapping element whose source and target terms are ontology properties.
 */
public interface PropertyMapping extends MappingElement {
	
	/**
	 * Sets the target property of this mapping
	 * 
	 * @param targetProperty the target to interpret the source properties
	 */
	public void setTargetProperty(OntProperty targetProperty);
	
	/**
	 * Gets the target of this ontology mapping
	 * 
	 * @return the target ontology property
	 */
	public OntProperty getTargetProperty();

	/**
	 * Adds a source property to be mapped by this mapping resource
	 * 
	 * @param sourceProperty a source property 
	 */
	public void addSourceProperty(OntProperty sourceProperty);
	
	/**
	 * Returns the ontology properties that are the source of this ontology mapping
	 * 
	 * @return an iterator over the source properties
	 */
	public Iterator<OntProperty> listSourceProperties();
	
	/**
	 * Adds a target class in whose context the target property is used
	 * 
	 * @param ontClass a target class
	 */
	public void addTargetClassContext(OntClass ontClass);
	
	/**
	 * Returns the target classes in whose context the target property is used
	 * 
	 * @return an iterator over the target class contexts
	 */
	public Iterator<OntClass> listTargetClassContexts();
	
	/**
	 * Adds a source class in whose context the source properties are used
	 * 
	 * @param ontClass a source class
	 */
	public void addSourceClassContext(OntClass ontClass);
	
	/**
	 * Returns the source classes in whose context the source properties are used
	 * 
	 * @return an iterator over the source class contexts
	 */
	public Iterator<OntClass> listSourceClassContexts();
	
	/**
	 * Adds a class mapping in whose context this property mapping applies
	 * 
	 * @param classMapping a class mapping
	 */
	public void addClassMappingContext(ClassMapping classMapping);
	
	/**
	 * Returns the class mappings in whose context this property mapping applies
	 * 
	 * @return an iterator over the class mapping contexts
	 */
	public Iterator<ClassMapping> listClassMappingContexts();
	
}
