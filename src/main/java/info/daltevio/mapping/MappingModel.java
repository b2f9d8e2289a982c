package info.daltevio.mapping;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;

import java.util.Iterator;
import java.util.Set;

/**
 * A model storing knowledge on ontology mappings, from 
 * a source to a target ontology
 */
public interface MappingModel extends Model {

	/**
	 * Returns the URI of the mapping
	 * 
	 * @return the URI of the mapping model
	 */
	public String getURI();
	
	/**
	 * Returns the source ontology model of the mapping.
	 * 
	 * @return source model for the mappings
	 */
	public OntModel getSourceModel();
	
	/**
	 * Returns the target ontology model of the mapping.
	 * 
	 * @return target model for the mappings
	 */
	public OntModel getTargetModel();
	
	/**
	 * Returns the source ontology model uri of the mapping.
	 * 
	 * @return source model uri for the mappings
	 */
	public String getSourceModelURI();
	
	/**
	 * Returns the target ontology model uri of the mapping.
	 * 
	 * @return target model uri for the mappings
	 */
	public String getTargetModelURI();
	
	/**
	 * Creates a new class mapping into this model.
	 * 
	 * @return a new class mapping element
	 */
	public ClassMapping createClassMapping(String uri);
	
	/**
	 * Creates a new property mapping into this model.
	 * 
	 * @return a new property mapping element
	 */
	public PropertyMapping createPropertyMapping(String uri);
	
	/**
	 * Creates a new function into this model.
	 * 
	 * @return a new function resource.
	 */
	public Function createFunction(String uri);
	
	/**
	 * Returns a class mapping from the model and uri
	 * 
	 * @param uri the uri of the mapping element
	 * 
	 * @return the mapping element
	 */
	public ClassMapping getClassMapping(String uri);
	
	/**
	 * Returns a property mapping from the model and uri
	 * 
	 * @param uri the uri of the mapping element
	 * 
	 * @return the mapping element
	 */
	public PropertyMapping getPropertyMapping(String uri);
	
	/**
	 * Returns a function from the model and uri
	 * 
	 * @param uri the uri of the mapping element
	 * 
	 * @return the mapping element
	 */
	public Function getFunction(String uri);
	
	/**
	 * Lists existing mapping elements in this model.
	 * 
	 * @return list of existing mapping elements
	 */
	public Iterator<MappingElement> listMappingElements();
	
	/**
	 * Lists existing class mappings in this model.
	 * 
	 * @return list of existing class mappings
	 */
	public Iterator<ClassMapping> listClassMappings();
	
	/**
	 * Lists existing property mappings in this model.
	 * 
	 * @return list of existing property mappings
	 */
	public Iterator<PropertyMapping> listPropertyMappings();
	
	/**
	 * Lists existing functions in this model.
	 * 
	 * @return list of existing functions
	 */
	public Iterator<Function> listFunctions();
	
	/**
	 * Translates the whole set of mapping elements to the set of
	 * sppropriate SPARQL templates
	 * 
	 * @return Mapping elements translated to SPARQLTemplate objects
	 */
	public Set<SPARQLTemplate> generateSPARQLTemplates();
	
}
