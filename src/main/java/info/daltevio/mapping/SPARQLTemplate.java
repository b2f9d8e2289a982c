package info.daltevio.mapping;

import com.hp.hpl.jena.query.Query;

import java.io.OutputStream;

/**
 * A SPARQL query generated from a mapping element.
 */
public interface SPARQLTemplate {
	
	/**
	 * Serializes a SPARQL template to a stream, both query and mapping template
	 * data are serialized.
	 * 
	 * @param out the output stream to serialize the template
	 */
	public void serialize(OutputStream out);
	
	/**
	 * Returns the query of the template
	 * 
	 * @return jena query object
	 */
	public Query getQuery();
	
	/**
	 * Returns whether a query is relevant to this template or not based on
	 * pre- and post- conditions.
	 * 
	 * @param query the query to be checked
	 * @return true if the preconditions are satisfied or false otherwise.
	 */
	public boolean isRelevant(Query query);

}
