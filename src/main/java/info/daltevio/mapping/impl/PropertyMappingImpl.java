/*
 * Wraps an RDF node typed as a property mapping, keeps its source and target elements limited to
 * ontology properties, stores its class and class-mapping contexts, and turns it into a SPARQL
 * CONSTRUCT query. toSPARQLTemplate builds the head triple target(X, Y) and then a WHERE clause:
 * either a single source triple sharing X and Y, or one triple per source property followed by the
 * property-function calls that toPropertyFunction adds. ArgumentList packs function arguments into
 * the object of a call triple, using an RDF list when there is more than one.
 * ObjectVariableScanner searches the partly built query for the variable that holds a given
 * property's value, so later steps can reuse it.
 */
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
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;
import com.hp.hpl.jena.sparql.syntax.Template;
import com.hp.hpl.jena.sparql.syntax.TemplateGroup;
import com.hp.hpl.jena.sparql.syntax.TemplateTriple;
import com.hp.hpl.jena.vocabulary.RDF;

import info.daltevio.mapping.ClassMapping;
import info.daltevio.mapping.Function;
import info.daltevio.mapping.PropertyMapping;
import info.daltevio.mapping.SPARQLTemplate;
import info.daltevio.mapping.impl.util.DummyVisitor;
import info.daltevio.mapping.vocab.ABSTRACT_MAPPING;
import info.daltevio.mapping.vocab.RDFS_MAPPING;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Implementation of a property mapping, {@link PropertyMapping}.
 * 
 */
public class PropertyMappingImpl extends MappingElementImpl implements PropertyMapping {
    
    /**
     * Enhanced-node factory: a node can be wrapped only when the graph holds the exact triple
     * (node, rdf:type, PropertyMapping); wrap throws ConversionException for any other node.
     */
    public static Implementation factory = new Implementation() {

        public EnhNode wrap(Node n, EnhGraph eg) {
            if (canWrap(n, eg)) {
                return new PropertyMappingImpl(n, eg);
            } else {
                throw new ConversionException("Cannot convert node " + n.toString() + " to PropertyMapping: it does not have rdf:type mm:PropertyMapping or equivalent");
            }
        }

        public boolean canWrap(Node node, EnhGraph eg) {
            Graph g = eg.asGraph();
            return g.contains(node, RDF.type.asNode(), RDFS_MAPPING.PropertyMapping.asNode());
        }        
    };

    public PropertyMappingImpl(Node n, EnhGraph g) {
        super(n, g);
    }
    
    /**
     * Rejects any resource that cannot be viewed as an OntProperty before delegating, so only
     * properties are stored as source elements through this entry point.
     */
    @Override
    public void addSourceElement(OntResource resource) {
        if (!resource.canAs(OntProperty.class)) {
            throw new IllegalArgumentException("PropertyMappings only allow mappings among OntProperty objects");
        }
        super.addSourceElement(resource);
    }

    @Override
    public void setTargetElement(OntResource resource) {
        if (!resource.canAs(OntProperty.class)) {
            throw new IllegalArgumentException("PropertyMappings only allow mappings among OntProperty objects");
        }
        super.setTargetElement(resource);
    }
    
    /**
     * Calls the superclass directly; the OntProperty parameter type already ensures what
     * setTargetElement checks at run time.
     */
    public void setTargetProperty(OntProperty ontProperty) {
        super.setTargetElement(ontProperty);
    }

    /**
     * Throws a RuntimeException if the stored target cannot be viewed as an OntProperty, for
     * example one that was stored through a path without the property check.
     */
    public OntProperty getTargetProperty() {
        OntResource ontRes = super.getTargetElement();
        if (ontRes.canAs(OntProperty.class)) {
            return ontRes.asProperty();
        } else {
            throw new RuntimeException("Cannot convert the target property " + ontRes + " to RDF Property");
        }
    }
    
    public void addSourceProperty(OntProperty resource) {
        super.addSourceElement(resource);
    }

    /**
     * Resolves each sourceElement value by its URI in the mapping's source model and throws if
     * that model has no such property. The values are gathered in a HashSet, so duplicates
     * collapse and the iteration order need not match the order in which they were added.
     */
    public Iterator<OntProperty> listSourceProperties() {
        OntModel sourceModel = getMappingModel().getSourceModel();
        Set<OntProperty> res_set = new HashSet<OntProperty>();
        Iterator<Resource> res_iter = getMappingResourceValues(ABSTRACT_MAPPING.sourceElement).
            mapWith(new ObjectAsMapper<Resource>(Resource.class));
        while (res_iter.hasNext()) {
            Resource res = res_iter.next();
            OntProperty sourceElement = sourceModel.getOntProperty(res.getURI());
            if (sourceElement == null) {
                throw new RuntimeException("Cannot find/access the element " + res + "in the mapping's source model");
            }
            res_set.add(sourceElement);
        }
        return res_set.iterator();
    }

    public void addTargetClassContext(OntClass ontClass) {
        addMappingResourceValue(RDFS_MAPPING.targetClassContext, ontClass);
    }

    public Iterator<OntClass> listTargetClassContexts() {
        OntModel targetModel = getMappingModel().getTargetModel();
        return listPropertyValuesAsOntClasses(targetModel, RDFS_MAPPING.targetClassContext);
    }

    public void addSourceClassContext(OntClass ontClass) {
        addMappingResourceValue(RDFS_MAPPING.sourceClassContext, ontClass);
    }

    public Iterator<OntClass> listSourceClassContexts() {
        OntModel sourceModel = getMappingModel().getSourceModel();
        return listPropertyValuesAsOntClasses(sourceModel, RDFS_MAPPING.sourceClassContext);
    }
    
    public void addClassMappingContext(ClassMapping classMapping) {
        addMappingResourceValue(RDFS_MAPPING.classMappingContext, classMapping);
    }
    
    public Iterator<ClassMapping> listClassMappingContexts() {
        return getMappingResourceValues(RDFS_MAPPING.classMappingContext).
            mapWith(new ObjectAsMapper<ClassMapping>(ClassMapping.class));
    }
    
    /**
     * Views each value of p as an OntClass in the given model; the as() call throws
     * ConversionException for a value that cannot be viewed as a class. As in
     * listSourceProperties, a set is returned, so the order is not fixed.
     */
    private Iterator<OntClass> listPropertyValuesAsOntClasses(OntModel ontModel, Property p) {
        Set<OntClass> res_set = new HashSet<OntClass>();
        Iterator<Resource> res_iter = getMappingResourceValues(p).
            mapWith(new ObjectAsMapper<Resource>(Resource.class));
        while (res_iter.hasNext()) {
            Resource res = res_iter.next();
            res_set.add((OntClass)ontModel.getOntResource(res).as(OntClass.class));
        }
        return res_set.iterator();        
    }    
    
    /**
     * Always returns a set holding one template. Example with target t, a single source s and no
     * function, where X and Y are the two generated variables: CONSTRUCT { X t Y } WHERE { X s Y
     * }, which copies each value unchanged.
     */
    @Override
    public Set<SPARQLTemplate> toSPARQLTemplate() {
        Set<SPARQLTemplate> templateSet = new HashSet<SPARQLTemplate>();
        boundVars.clear();
        OntProperty targetProperty = getTargetProperty();
        // Allocate two global variables
        // value is copied between two properties "as is"
        Var varX = generateUnboundVariable();
        Var varY = generateUnboundVariable();
        // First, let's create the query template object and set major query signature attributes
        Query query = QueryFactory.make();
        query.setPrefixMapping(getMappingModel());
        query.setPrefix("rdf", RDF.getURI());
        query.setQueryConstructType();
        query.setQueryResultStar(false);
        // Also, let's create the head of the construct query (1 triple)
        TemplateGroup tlg = new TemplateGroup();
        Triple t1 = new Triple(varX, targetProperty.asNode(), varY);
        tlg.addTriple(t1);
        query.setConstructTemplate(tlg);
        // Let's create a triple group to add our triple pattern
        ElementGroup elg = new ElementGroup();
        // let's go through the source properties and create triples within the same query
        Iterator<OntProperty> sourceProperties = listSourceProperties();
        // Without a transformation function there must be exactly one source property: with none,
        // next() throws NoSuchElementException, and with two or more, IllegalArgumentException is
        // thrown.
        if (getTransformationFunction() == null) {
            // this is the case of a unit mapping (1:1)
            OntProperty sourceProperty = sourceProperties.next();
            if (sourceProperties.hasNext()) {
                throw new IllegalArgumentException("n:1 property function has been defined without instance transformation function!");
            }
            Triple triple = new Triple(varX, sourceProperty.asNode(), varY);
            elg.addTriplePattern(triple);
        } else {
            // With a function, each source property gets its own fresh variable Z, so every source
            // value can be passed to the function as a separate argument; Y in the head is left to
            // be bound by the function result.
            while (sourceProperties.hasNext()) {
                OntProperty sourceProperty = sourceProperties.next();
                Var varZ = generateUnboundVariable();
                Triple t2 = new Triple(varX, sourceProperty.asNode(), varZ);
                elg.addTriplePattern(t2); // must add a triple so that the resource varZ exists
                // The pattern is attached to the query at this point so that getVarBinding and
                // toPropertyFunction, which read the query rather than elg, can see the source
                // triples.
                query.setQueryPattern(elg);
            }
            // Finds the variable attached to the function's result resource. Example: if the
            // result is the target property t, the scanner matches the head triple X t Y and
            // returns Y, so the function output becomes the value the head emits.
            Var resultVariable = getVarBinding(query, getTransformationFunction().getResult());
            toPropertyFunction(query, getTransformationFunction(), resultVariable);
        }
        // Now, we need to set the query's WHERE clause
        query.setQueryPattern(elg);
        templateSet.add(new SPARQLTemplateImpl(query));
        return templateSet;
    }
    
    /**
     * Adds the triple patterns calling the given transformation function (and, recursively,
     * its nested functions) to the query's WHERE clause, binding the result to resultVariable.
     * @param query
     * @param function
     * @param resultVariable
     */
    private void toPropertyFunction(Query query, Function function, Var resultVariable) {
        // Relies on the WHERE clause already being the ElementGroup set by toSPARQLTemplate; the
        // call triples are appended to that same group, after the triples already in it.
        ElementGroup elg = (ElementGroup)query.getQueryPattern();
        // create a list of arguments (to add to a the triple pattern in an ordered fashion)
        ArgumentList argList = new ArgumentList(); 
        // Arguments are handled in order. A nested Function is expanded first with a fresh
        // variable, so its call triples come before the outer call. A URI becomes the variable
        // found for it in the query, for example a source property's Z, or else the URI itself.
        // Any other node is passed as it is.
        Iterator<RDFNode> arg_iter = function.getArguments().iterator();
        while (arg_iter.hasNext()) {
            RDFNode arg = arg_iter.next();
            if (arg.canAs(Function.class)) {
                // this is an inner property function => call recursively
                Function fun = (Function) arg.as(Function.class);
                Var funResultVar = generateUnboundVariable();
                toPropertyFunction(query, fun, funResultVar);
                argList.add(funResultVar);
            } else if (arg.isURIResource()){
                OntResource arg_res = (OntResource) arg.as(OntResource.class);
                Var objectVar = getVarBinding(query, arg_res);
                if (objectVar != null) {
                    // the argument is a property whose value is already bound to a variable
                    argList.add(objectVar);
                } else {
                    // this is a URI within an argument
                    argList.add(arg.asNode());
                }
            } else {
                // this is then an argument being a literal
                argList.add(arg.asNode());
            }
        }
        // Must run before getPropFunctionObjectNode, which needs the list head this call creates
        // when there are two or more arguments.
        argList.addArgsToTriplePattern(elg);
        Node propFunctionObjectNode = argList.getPropFunctionObjectNode();
        // reuse the result variable with new value after the binding
        Triple propFunction = new Triple(resultVariable, Node.createURI(function.getFunctionURI().getURI()), propFunctionObjectNode);
        elg.addTriplePattern(propFunction);
    }

    /**
     * Returns the variable that stands as the object of a triple whose predicate has the
     * resource's URI, or null when no such triple exists.
     */
    private static Var getVarBinding(Query query, OntResource resource) {
        ObjectVariableScanner scanner = new ObjectVariableScanner(query, resource);
        return scanner.getVariable();
    }
    
    /**
     * Keeps the property function arguments in an ordered list. It takes care of creating
     * the RDF list triples when there is more than one argument.
     *
     */
    static class ArgumentList extends ArrayList<Node> {

        private static final long serialVersionUID = 3875662765619334009L;

        private Node propFunctionObjectNode;
        
        public ArgumentList() {
        }

        /**
         * With one argument this adds nothing, because the argument itself becomes the call's
         * object. With two or more arguments it adds a linked chain of blank nodes, each holding
         * one argument under rdf:first, and ends the chain with rdf:rest rdf:nil.
         */
        public void addArgsToTriplePattern(ElementGroup elg) {
            if (size() > 1) {
                Triple triple;
                // This blank node is the list head, and it is kept because it becomes the object
                // of the function call triple.
                Node lastNodeInList = Node.createAnon(); // head of the RDF list holding the args
                propFunctionObjectNode = lastNodeInList; // needed afterwards!
                Iterator<Node> arg_iter = iterator();
                while (arg_iter.hasNext()) {
                    Node arg = arg_iter.next();
                    triple = new Triple(lastNodeInList, RDF.first.asNode(), arg);
                    elg.addTriplePattern(triple);
                    if (arg_iter.hasNext()) {
                        Node newLastNodeInList = Node.createAnon(); // next cell of the RDF list
                        triple = new Triple(lastNodeInList, RDF.rest.asNode(), newLastNodeInList);
                        lastNodeInList = newLastNodeInList;
                    } else {
                        triple = new Triple(lastNodeInList, RDF.rest.asNode(), RDF.nil.asNode());
                    }
                    elg.addTriplePattern(triple);
                }
            }
        }
        
        /**
         * With zero arguments this throws, because a call triple needs an object. With two or more
         * it throws unless addArgsToTriplePattern has already stored the list head.
         */
        public Node getPropFunctionObjectNode() {
            if (size() == 1) {
                return get(0);
            } else if (size() > 1) {
                if (propFunctionObjectNode == null) {
                    throw new RuntimeException("propFunctionObjectNode variable not set. Method addArgumentsToTriplePattern must be called before");
                }
                return propFunctionObjectNode;
            } else if (size() == 0) {
                throw new RuntimeException("No property function arguments have been set");
            }
            throw new RuntimeException("Error when returning property function object node");
        }
    }

    /**
     * Helper class to find the variable used to hold the value for a given property object
     * in a query pattern.
     *
     */
    static class ObjectVariableScanner extends DummyVisitor {
        
        private Query query;
        private OntResource ontResource;
        /**
         * Holds the result of the scan; each later matching triple overwrites it, so the last
         * match wins.
         */
        private Var objectVariable;
        
        public ObjectVariableScanner(Query query, OntResource ontResource) {
            super();
            this.query = query;
            this.ontResource = ontResource;
        }

        /**
         * Walks the query anew on each call, so the result reflects the triples the query holds at
         * that moment.
         */
        public Var getVariable() {
            query.visit(this);
            return objectVariable;
        }
        
        /**
         * Directs the walk into the CONSTRUCT head, so head triples such as X target Y can be
         * matched.
         */
        @Override
        public void visitConstructResultForm(Query query) {
            if (query.getConstructTemplate() != null)
                query.getConstructTemplate().visit(this);
        }

        /**
         * Directs the walk into the WHERE clause, where the source triples and function triples
         * are held.
         */
        @Override
        public void visitQueryPattern(Query query) {
            if (query.getQueryPattern() != null)
                query.getQueryPattern().visit(this);
        }

        @Override
        public void visit(TemplateTriple templateTriple) {
            Triple triple = templateTriple.getTriple();
            examineTriple(triple);
        }
        
        @Override
        public void visit(TemplateGroup templateGroup) {
            Iterator iter = templateGroup.templates();
            while (iter.hasNext()) {
                Template temp = (Template)iter.next();
                temp.visit(this);
            }                    
        }

        @Override
        public void visit(ElementTriplesBlock triplesBlock) {
            Iterator iter = triplesBlock.getTriples().iterator();
            while (iter.hasNext()) {
                Triple triple = (Triple)iter.next();
                examineTriple(triple);
            }            
        }
        
        /**
         * Visits nested elements recursively, so triples inside nested groups are examined too.
         */
        @Override
        public void visit(ElementGroup elementGroup) {
            Iterator iter = elementGroup.getElements().listIterator();
            while(iter.hasNext()) {
                Element subElement = (Element)iter.next();
                subElement.visit(this);
            }          
        }
        
        /**
         * Matches on the predicate URI only, and records the object only when it is a variable; a
         * triple whose object is a URI or a literal leaves the result unchanged.
         */
        private void examineTriple(Triple triple) {
            Node predicate = triple.getPredicate();
            if (predicate.isURI()) {
                if (predicate.getURI().equals(ontResource.getURI())) {
                    if (triple.getObject().isVariable()) {
                        objectVariable = Var.alloc(triple.getObject());
                    }
                }
            }
        }
    }
}
