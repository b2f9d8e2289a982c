/*
 * Keeps an RDF mapping graph between a source and a target ontology model, and lets resources in
 * it be viewed as ClassMapping, PropertyMapping or Function. Every public constructor first runs
 * the private one, which reads the default ("") namespace of both models, throws
 * IllegalArgumentException if either is missing, and binds the ss, ts, am and mm prefixes. Create
 * methods add an rdf:type triple and then convert the resource through the personality table. Get
 * and list methods find nodes in the graph and convert them the same way. The URI getters read the
 * first subject typed MappingModel.
 */
package info.daltevio.mapping.impl;

import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.ConversionException;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Map1;
import com.hp.hpl.jena.util.iterator.UniqueExtendedIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import info.daltevio.mapping.ClassMapping;
import info.daltevio.mapping.Function;
import info.daltevio.mapping.MappingElement;
import info.daltevio.mapping.MappingModel;
import info.daltevio.mapping.MappingResource;
import info.daltevio.mapping.PropertyMapping;
import info.daltevio.mapping.SPARQLTemplate;
import info.daltevio.mapping.vocab.ABSTRACT_MAPPING;
import info.daltevio.mapping.vocab.RDFS_MAPPING;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MappingModelImpl extends ModelCom implements MappingModel {
	
	private OntModel sourceModel;
	private OntModel targetModel;
	
	private MappingModelImpl(OntModel sourceModel, OntModel targetModel) {
		// Each instance gets a fresh empty in-memory graph, and MappingPersonalities.model is what
		// lets resources in it be converted with as(ClassMapping.class) and the other mapping
		// types.
		super(generateMappingGraph(), MappingPersonalities.model);
		
		this.sourceModel = sourceModel;
		this.targetModel = targetModel;
		
		String sourceBaseURI = sourceModel.getNsPrefixURI("");
		String targetBaseURI = targetModel.getNsPrefixURI("");
		
		if(sourceBaseURI == null || targetBaseURI == null)
			throw new IllegalArgumentException("Missing default namespace in source and/or target model. Please check if an"+
												" ontology reference is specified in terms of a \"\" namespace declaration");

		setNsPrefix("ss", sourceBaseURI);
		setNsPrefix("ts", targetBaseURI);
		setNsPrefix("am", ABSTRACT_MAPPING.NS);
		setNsPrefix("mm", RDFS_MAPPING.NS);
	}
	
	public MappingModelImpl(String uri, OntModel sourceModel, OntModel targetModel) {
		this(sourceModel, targetModel);
		
		// These are reread here because the private constructor does not keep them; it has already
		// made sure neither is null.
		String sourceBaseURI = sourceModel.getNsPrefixURI("");
		String targetBaseURI = targetModel.getNsPrefixURI("");
		
		// Creates the MappingModel resource that getURI, getSourceModelURI and getTargetModelURI
		// later look up, linked to both base namespaces as resources.
		Resource mappingModel = getResourceWithType(uri, ABSTRACT_MAPPING.MappingModel);
		mappingModel.addProperty(ABSTRACT_MAPPING.sourceModel, ResourceFactory.createResource(sourceBaseURI));
		mappingModel.addProperty(ABSTRACT_MAPPING.targetModel, ResourceFactory.createResource(targetBaseURI));
	}	
	
	public MappingModelImpl(Model mappingModel, OntModel sourceModel, OntModel targetModel) {
		this(sourceModel, targetModel);
		// Copies every statement of the given model, so the URI getters only work if it already
		// holds a MappingModel-typed subject with sourceModel and targetModel values.
		add(mappingModel);
	}
	
	@Override
	public String getURI() {
		ResIterator res_iter = listSubjectsWithProperty(RDF.type, ABSTRACT_MAPPING.MappingModel);
		// Only the first matching subject is used, and with no match the iterator raises an
		// exception instead of returning null.
		Resource mappingModel = res_iter.nextResource();
		return mappingModel.getURI();
	}
	
	public OntModel getSourceModel() {
		return sourceModel;
	}
	
	public OntModel getTargetModel() {
		return targetModel;
	}
	
	@Override
	public String getSourceModelURI() {
		ResIterator res_iter = listSubjectsWithProperty(RDF.type, ABSTRACT_MAPPING.MappingModel);
		Resource mappingModel = res_iter.nextResource();
		// getProperty gives null when the value is missing, so the getObject call on the next line
		// would then fail.
		Statement stmt = mappingModel.getProperty(ABSTRACT_MAPPING.sourceModel);
		Resource sourceModel = (Resource)stmt.getObject().as(Resource.class);
		return sourceModel.getURI();
	}
	
	@Override
	public String getTargetModelURI() {
		ResIterator res_iter = listSubjectsWithProperty(RDF.type, ABSTRACT_MAPPING.MappingModel);
		Resource mappingModel = res_iter.nextResource();
		Statement stmt = mappingModel.getProperty(ABSTRACT_MAPPING.targetModel);
		Resource targetModel = (Resource)stmt.getObject().as(Resource.class);
		return targetModel.getURI();
	}

	@Override
	public ClassMapping createClassMapping(String uri) {
		return (ClassMapping)createMappingResource(ClassMapping.class, RDFS_MAPPING.ClassMapping, uri);
	}

	@Override
	public PropertyMapping createPropertyMapping(String uri) {
		return (PropertyMapping)createMappingResource(PropertyMapping.class, RDFS_MAPPING.PropertyMapping, uri);
	}

	@Override
	public Function createFunction(String uri) {
		return (Function)createMappingResource(Function.class, ABSTRACT_MAPPING.Function, uri);
	}
	
	@Override
	public ClassMapping getClassMapping(String uri) {
		return (ClassMapping)findByURIAs( uri, ClassMapping.class);
	}

	@Override
	public PropertyMapping getPropertyMapping(String uri) {
		return (PropertyMapping)findByURIAs( uri, PropertyMapping.class);
	}
	
	@Override
	public Function getFunction(String uri) {
		return (Function)findByURIAs( uri, Function.class);
	}

	@Override
	public Iterator<ClassMapping> listClassMappings() {
		// The unique wrapper drops any element that was already returned earlier in the same
		// iteration.
		return UniqueExtendedIterator.create(findByTypeAs(RDFS_MAPPING.ClassMapping, ClassMapping.class));
	}

	@Override
	public Iterator<PropertyMapping> listPropertyMappings() {
        return UniqueExtendedIterator.create(findByTypeAs(RDFS_MAPPING.PropertyMapping, PropertyMapping.class));
	}
	
	@Override
	public Iterator<Function> listFunctions() {
        return UniqueExtendedIterator.create(findByTypeAs(ABSTRACT_MAPPING.Function, Function.class));
	}
	
	@Override
	public Iterator<MappingElement> listMappingElements() {
		// Class mappings come first, then property mappings; functions are left out, and a
		// resource typed both ways is returned twice because this chain has no unique filter.
		ExtendedIterator iter = UniqueExtendedIterator.emptyIterator();
		iter = iter.andThen( findByTypeAs(RDFS_MAPPING.ClassMapping, ClassMapping.class));
		iter = iter.andThen( findByTypeAs(RDFS_MAPPING.PropertyMapping, PropertyMapping.class));
		return iter;
	}
	
	@Override
	public Set<SPARQLTemplate> generateSPARQLTemplates() {
		Set<SPARQLTemplate> allTemplates = new HashSet<SPARQLTemplate>();
		Iterator<MappingElement> iter = listMappingElements();
		while(iter.hasNext()) {
			// Merging into a HashSet removes templates that are equal across elements, as judged
			// by their equals and hashCode.
			Set<SPARQLTemplate> templates = iter.next().toSPARQLTemplate();
			allTemplates.addAll(templates);
		}
		return allTemplates;
	}
	
	private static Graph generateMappingGraph() {
		return ModelFactory.createDefaultModel().getGraph();
	}
	
    private MappingResource createMappingResource(Class javaClass, Resource rdfType, String uri) {
        // The type triple is added before the conversion, so the resource already carries its
        // rdf:type when as() runs.
        return (MappingResource)getResourceWithType( uri, rdfType).as( javaClass );
    }
    
    private Resource getResourceWithType(String uri, Resource rdfType) {
    	Resource r = getResource(uri);
        // A null type returns the resource without adding a triple. Adding the same type again
        // leaves one triple, because a graph holds each triple only once.
        if (rdfType != null) {
        	r.addProperty(RDF.type, rdfType);
        }
        return r;
    }
    
    
    protected ExtendedIterator findByTypeAs(Resource type, Class asKey) {
        // Each (s, rdf:type, type) triple is mapped to its subject s, viewed as asKey.
        return findByType( type ).mapWith( new SubjectNodeAs( asKey ) );
    }
	
    protected ExtendedIterator findByType(Resource type) {
        return getGraph().find(null, RDF.type.asNode(), type.asNode());
    }
	
    protected Resource findByURIAs( String uri, Class asKey ) {
        if (uri == null) {
            throw new IllegalArgumentException("Cannot get() mapping value with a null URI");
        }

        Node n = Node.createURI( uri );

        // Only URIs that appear as a subject are converted, so a URI used only as an object gives
        // null.
        if (getGraph().contains(n, Node.ANY, Node.ANY)) {
            try {
                return (Resource) getNodeAs( n, asKey );
            }
            catch (ConversionException ignore) {
                return null;
            }
        }
        else {
            return null;
        }
    }
    
    protected class SubjectNodeAs
            implements Map1 {
        protected Class m_asKey;

        protected SubjectNodeAs(Class asKey) {
            m_asKey = asKey;
        }

        @Override
		public Object map1( Object x ) {
            // Takes the subject of a triple, unwraps an enhanced node, or else casts to a raw
            // node, so the mapper works on graph finds and on already wrapped results.
            Node n = x instanceof Triple
                    ? ((Triple) x).getSubject()
                    : x instanceof EnhNode
                            ? ((EnhNode) x).asNode()
                            : (Node) x;

            return getNodeAs( n, m_asKey );
        }
    }
}
