package info.daltevio.mapping.impl;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.ConversionException;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.TemplateGroup;
import com.hp.hpl.jena.vocabulary.RDF;

import info.daltevio.mapping.ClassMapping;
import info.daltevio.mapping.SPARQLTemplate;
import info.daltevio.mapping.vocab.ABSTRACT_MAPPING;
import info.daltevio.mapping.vocab.RDFS_MAPPING;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A class mapping expression, encoding the source, target
 * ontology class and some optional transformation function
 * between these. It can be a simple ontology term mapping or 
 * complex function transformation applied to the source element.
 * 
 * Not implemented at the moment: constraints can be added to the source,
 * which are restrictions applied to a resource:
 * 
 * {?x uri1}
 *   => [uri2 (?x value?y)
 *
 * So if ?x is a resource of type uri1 (condition) then generate this <br/>
 * 
 * [uri2 (x value ?y)].
 * 
 */
public class ClassMappingImpl extends MappingElementImpl implements ClassMapping {
	
	
	/** The standard implementation factory object */
	public static Implementation factory = new Implementation() {
        public EnhNode wrap( Node n, EnhGraph eg ) {
            if (canWrap( n, eg )) return new ClassMappingImpl(n, eg);
            else throw new ConversionException("Cannot convert node " + n.toString() + " to ClassMapping: it does not have rdf:type mm:ClassMapping or equivalent");
        }
        
        // Only an rdf:type ClassMapping triple in the graph itself makes a node wrappable.
        public boolean canWrap( Node node, EnhGraph eg ) {
            Graph g = eg.asGraph();
            return g.contains( node, RDF.type.asNode(), RDFS_MAPPING.ClassMapping.asNode());
        }
    };

	
	/**
	 * Creates a class mapping for the given node in the given graph
	 * @param n the node to wrap
	 * @param g the graph containing the node
	 */
	public ClassMappingImpl(Node n, EnhGraph g) {
		super(n,g);
	}
	
	@Override
	public void addSourceElement(OntResource resource) {
		// This check keeps the generic MappingElement setters from storing a source that is not a
		// class on a class mapping.
		if(!resource.canAs(OntClass.class))
			throw new IllegalArgumentException("ClassMappings only allow mappings among OntClass objects");
		super.addSourceElement(resource);
	}
	
	@Override
	public void setTargetElement(OntResource resource) {
		if(!resource.canAs(OntClass.class))
			throw new IllegalArgumentException("ClassMappings only allow mappings among OntClass objects");
		super.setTargetElement(resource);
	}

	@Override
	public void setTargetClass(OntClass ontClass) {
		// No check is needed here because the parameter type already guarantees a class.
		super.setTargetElement(ontClass);
	}

	@Override
	public OntClass getTargetClass() {
		OntResource ontRes =  super.getTargetElement();
		if(ontRes.canAs(OntClass.class)) 
			return (OntClass) ontRes.as(OntClass.class);
		else 
			throw new RuntimeException("Cannot convert the target class " + ontRes + " to RDF Property");
	}

	@Override
	public void addSourceClass(OntClass resource) {
		super.addSourceElement(resource);
	}

	@Override
	public Iterator<OntClass> listSourceClasses() {
		
		OntModel sourceModel = getMappingModel().getSourceModel();
		Set<OntClass> res_set = new HashSet<OntClass>();
		Iterator<Resource> res_iter = getMappingResourceValues(ABSTRACT_MAPPING.sourceElement)
			.mapWith(new MappingResourceImpl.ObjectAsMapper(Resource.class));
		while(res_iter.hasNext()) {
			Resource res = res_iter.next();
			// Sources are looked up by URI as classes of the source model. One that is not found
			// there aborts the whole listing instead of being skipped.
			OntClass sourceElement = sourceModel.getOntClass(res.getURI());
			if(sourceElement == null) 
				throw new RuntimeException("Cannot find/access the element " + res + "in the mapping's source model");
			res_set.add(sourceElement);
		}
		
		// The HashSet drops duplicate sources and does not keep their order.
		return res_set.iterator();
	}

	@Override
	public Set<SPARQLTemplate> toSPARQLTemplate() {

		// With no source classes the result is an empty set.
		Set<SPARQLTemplate> templateSet = new HashSet<SPARQLTemplate>();
		boundVars.clear();
		
		Iterator<OntClass> sourceClasses = listSourceClasses();
		while(sourceClasses.hasNext()) {
			OntClass sourceClass = sourceClasses.next();
			OntClass targetClass = this.getTargetClass();
			
			// One CONSTRUCT query is built per source class. For example, sources A and B with
			// target T give two templates: CONSTRUCT { ?a rdf:type T } WHERE { ?a rdf:type A },
			// and the same with ?b and B. The second uses ?b because names allocated in this call
			// stay used.
			Query query = QueryFactory.make();
			// The mapping model's prefixes let the query use its short names. rdf is added because
			// both triples use rdf:type.
			query.setPrefixMapping(this.getMappingModel());
			query.setPrefix("rdf", RDF.getURI());
			query.setQueryConstructType();
			query.setQueryResultStar(false);

			// initializing construct query 
			
			TemplateGroup tlg = new TemplateGroup();
			// The same variable appears in both the template and the pattern. This gives each
			// matched source instance the target type.
			Var varX = this.generateUnboundVariable();
			Triple t1 = new Triple(varX, RDF.type.asNode(), targetClass.asNode());
			tlg.addTriple(t1);
			query.setConstructTemplate(tlg);
			
			// initializing query pattern
			
			ElementGroup elg = new ElementGroup();
			Triple t2 = new Triple(varX, RDF.type.asNode(), sourceClass.asNode());
			elg.addTriplePattern(t2);
			query.setQueryPattern(elg);
			
			templateSet.add(new SPARQLTemplateImpl(query));
			
		}
			
		return templateSet;
	}

}
