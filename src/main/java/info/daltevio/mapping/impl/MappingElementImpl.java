/*
 * Base for mapping elements, storing the mapping expression, source elements, target element and
 * transformation function as values on the element's node. The source and target getters resolve
 * stored resources against the mapping model's source or target OntModel and throw a
 * RuntimeException when a resource is not found there. Subclasses implement toSPARQLTemplate and
 * draw SPARQL variable names from a fixed pool through generateUnboundVariable, with boundVars
 * recording which names the current generation has taken.
 */
package info.daltevio.mapping.impl;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.core.Var;

import info.daltevio.mapping.Function;
import info.daltevio.mapping.MappingElement;
import info.daltevio.mapping.SPARQLTemplate;
import info.daltevio.mapping.vocab.ABSTRACT_MAPPING;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Base implementation shared by mapping elements stored in a mapping model.
 */
public abstract class MappingElementImpl extends MappingResourceImpl implements MappingElement {

	/**
	 * Pool of 22 names, a to v, from which generateUnboundVariable hands out names in this order.
	 */
	protected static String[] varSymbols = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v"};
	
	/**
	 * The names used by the template generation under way. Each toSPARQLTemplate call clears it
	 * first, so every generation starts from the whole pool.
	 */
	protected Set<String> boundVars = new HashSet<String>();
	
	protected MappingElementImpl(Node n, EnhGraph g) {
		super(n,g);
	}

	@Override
	public void setMappingExpression(Resource mappingExpression) {
		addMappingResourceValue(ABSTRACT_MAPPING.expression, mappingExpression);
	}

	@Override
	public Resource getMappingExpression() {
		RDFNode node = getMappingResourceValue(ABSTRACT_MAPPING.expression);
		if(!node.canAs(Resource.class)) 
			return null;
		else 
			return (Resource) node.as(Resource.class);
	}

	@Override
	public void addSourceElement(OntResource resource) {
		// No type check is made here; ClassMappingImpl overrides this to require OntClass sources.
		addMappingResourceValue(ABSTRACT_MAPPING.sourceElement, resource);
	}

	@Override
	public Iterator<OntResource> listSourceElements() {
		
		// Each stored source is resolved in the source model, so the iterator yields views of that
		// model rather than of the mapping model.
		OntModel sourceModel = getMappingModel().getSourceModel();
		// A HashSet drops duplicate sources, and the iteration order is not defined.
		Set<OntResource> res_set = new HashSet<OntResource>();
		Iterator<Resource> res_iter = getMappingResourceValues(ABSTRACT_MAPPING.sourceElement)
			.mapWith(new MappingResourceImpl.ObjectAsMapper(Resource.class));
		while(res_iter.hasNext()) {
			Resource res = res_iter.next();
			OntResource sourceElement = sourceModel.getOntResource(res);
			// A single source missing from the source model aborts the whole listing.
			if(sourceElement == null) 
				throw new RuntimeException("Cannot find/access the element " + res + "in the mapping's source model");
			res_set.add(sourceElement);
			
		}
		
		return res_set.iterator();
	}

	@Override
	public void setTargetElement(OntResource targetElement) {
		addMappingResourceValue(ABSTRACT_MAPPING.targetElement, targetElement);
	}

	@Override
	public OntResource getTargetElement() {
		Resource res = (Resource) getMappingResourceValue(ABSTRACT_MAPPING.targetElement).as(Resource.class);
		OntModel targetModel = getMappingModel().getTargetModel();
		// The target is resolved in the target model, so a target that exists only in the mapping
		// data fails here.
		OntResource targetElement = targetModel.getOntResource(res);
		if(targetElement == null) 
			throw new RuntimeException("Cannot find/access the element " + res + "in the mapping's target model");
		return targetElement;
	}

	@Override
	public void setTransformationFunction(Function function) {
		addMappingResourceValue(ABSTRACT_MAPPING.transFunction, function);
	}

	@Override
	public Function getTransformationFunction() {
		RDFNode node = getMappingResourceValue(ABSTRACT_MAPPING.transFunction);
		// Both an absent value and one that cannot be viewed as a Function give null.
		if(node == null || !node.canAs(Function.class)) 
			return null;
		else 
			return (Function) node.as(Function.class);
	}
	
	@Override
	public abstract Set<SPARQLTemplate> toSPARQLTemplate();
	
	/**
	 * Generates an unbound variable for use in a SPARQL Query generation
	 * @return a variable whose symbol has not been used yet by this element
	 */
	protected Var generateUnboundVariable(){
		// Names are scanned in pool order and the first unused one is taken; with a and b already
		// taken, the next call marks c and returns ?c.
		for(int i=0;i<varSymbols.length;i++){
			if(! boundVars.contains(varSymbols[i])) {
				boundVars.add(varSymbols[i]);
				return Var.alloc(varSymbols[i]);
			}
		}
		
		// Reached on the 23rd request when boundVars has not been cleared in between.
		throw new RuntimeException("Not enought variable sybols to allocate " +
				"when generating construct queries");
	}
	
}
