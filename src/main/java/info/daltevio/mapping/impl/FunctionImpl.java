/*
 * Wraps an RDF node typed as a mapping Function and stores the function resource, its arguments
 * and its result as values on that node through the helpers inherited from MappingResourceImpl.
 * The factory decides whether a node can be wrapped, and the getters turn stored nodes back into
 * typed views, returning null when a value cannot be viewed as the required type. Arguments are
 * kept through the list helpers, and listArguments iterates getArguments, so both return the
 * arguments in the same order.
 */
package info.daltevio.mapping.impl;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.ontology.ConversionException;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import info.daltevio.mapping.Function;
import info.daltevio.mapping.vocab.ABSTRACT_MAPPING;

import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of a transformation function stored in a mapping model.
 */
public class FunctionImpl extends MappingResourceImpl implements Function {

	/** The standard implementation factory object */
	public static Implementation factory = new Implementation() {
        // Nodes that canWrap rejects raise a ConversionException, so a wrapper never exists for a
        // node without the Function type triple.
        public EnhNode wrap( Node n, EnhGraph eg ) {
            if (canWrap( n, eg )) return new FunctionImpl(n, eg);
            else throw new ConversionException("Cannot convert node " + n.toString() + " to Function: it does not have rdf:type mm:Function or equivalent");
        }
        
        // The test is a single contains lookup for rdf:type ABSTRACT_MAPPING.Function on the graph
        // the node is wrapped in.
        public boolean canWrap( Node node, EnhGraph eg ) {
            Graph g = eg.asGraph();
            return g.contains( node, RDF.type.asNode(), ABSTRACT_MAPPING.Function.asNode());
        }
		
    };
    

	/**
	 * Initialises the internal state.
	 * @param n the node to wrap
	 * @param g the graph containing the node
	 */
	public FunctionImpl(Node n, EnhGraph g) {
		super(n,g);
	}

	@Override
	public void setFunctionURI(Resource functionURI) {
		addMappingResourceValue(ABSTRACT_MAPPING.functionURI, functionURI);
	}

	@Override
	public Resource getFunctionURI() {
		RDFNode node = getMappingResourceValue(ABSTRACT_MAPPING.functionURI);
		// A stored value that is not a resource, such as a literal, makes this return null.
		if(!node.canAs(Resource.class)) 
			return null;
		else 
			return (Resource) node.as(Resource.class);
	}
	
	@Override
	public void addArgument(RDFNode node) {
		// Arguments go through the list helper, paired with getMappingResourceListValues in
		// getArguments, so they come back as a List.
		addMappingResourceListValue(ABSTRACT_MAPPING.argument, node);
	}

	@Override
	public List<RDFNode> getArguments() {
		return getMappingResourceListValues(ABSTRACT_MAPPING.argument);
	}

	@Override
	public Iterator<RDFNode> listArguments() {
		// Delegating to getArguments keeps this iterator in the same order as the list.
		return getArguments().iterator();
	}
	
	@Override
	public void setResult(OntResource result) {
		addMappingResourceValue(ABSTRACT_MAPPING.result, result);
	}

	@Override
	public OntResource getResult() {
		RDFNode node = getMappingResourceValue(ABSTRACT_MAPPING.result);
		// The result must be viewable as an OntResource; otherwise the caller gets null.
		if(!node.canAs(OntResource.class)) 
			return null;
		else 
			return (OntResource) node.as(OntResource.class);
	}
}
