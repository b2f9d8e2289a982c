package info.daltevio.mapping;

import com.hp.hpl.jena.rdf.model.Resource;

/**
 * A resource used in the context of a mapping model
 */
public interface MappingResource extends Resource {
	
	/**
	 * Returns the mapping model owning this mapping element.
	 * 
	 * @return an ontology mapping model containing this mapping element.
	 */
	public MappingModel getMappingModel();

}
