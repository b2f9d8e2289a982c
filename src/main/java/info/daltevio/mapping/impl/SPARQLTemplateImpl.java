/*
 * Holds a CONSTRUCT query generated from a mapping and tests whether another query's WHERE clause
 * covers that query's head. isRelevant copies the other query's WHERE triples and this query's
 * CONSTRUCT triples into two in-memory models, replacing every variable and literal with one
 * placeholder URI, and then checks that the first model contains every statement of the second.
 */
package info.daltevio.mapping.impl;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;
import com.hp.hpl.jena.sparql.syntax.Template;
import com.hp.hpl.jena.sparql.syntax.TemplateGroup;
import com.hp.hpl.jena.sparql.syntax.TemplateTriple;

import info.daltevio.mapping.SPARQLTemplate;
import info.daltevio.mapping.impl.util.DummyVisitor;

import java.io.OutputStream;
import java.util.Iterator;

public class SPARQLTemplateImpl implements SPARQLTemplate {

    private Query constructTemplate;
    
    protected SPARQLTemplateImpl(Query constructTemplate) {
        this.constructTemplate = constructTemplate;
    }
    
    public void serialize(OutputStream out) {
        constructTemplate.serialize(out);
    }
    
    public Query getQuery() {
        return constructTemplate;
    }
    
    /**
     * Example: the head X t Y becomes the statement (placeholder, t, placeholder), and a query
     * with WHERE { ?s t "v" } gives the same statement, so the result is true. A query that lacks
     * predicate t gives false, and an empty CONSTRUCT head gives true.
     */
    public boolean isRelevant(Query query) {
        Model wherePattern = new WhereVisitor(query).getGraphPattern();
        Model constructPattern = new ConstructVisitor(constructTemplate).getGraphPattern();
        return wherePattern.containsAll(constructPattern);
    }
    
    abstract static class PatternVisitor extends DummyVisitor { 
        
        /**
         * A public, non-final static field, so every visitor reads its current value and a change
         * affects both models alike.
         */
        public static String freezeURI = "uri:freeze";   
        
        private Query query;
        private Model graphPattern;
        
        public PatternVisitor(Query query) {
            this.query = query;
            graphPattern = ModelFactory.createDefaultModel();
        }
        
        public Model getGraphPattern() {
            query.visit(this);
            return graphPattern;
        }
                
        /**
         * A variable predicate is frozen as other variables are. Duplicate triples collapse
         * because the model holds a set of statements.
         */
        protected void addTriple(Triple triple) {
            Node subject = triple.getSubject();
            Node predicate = triple.getPredicate();
            Node object = triple.getObject();
            Resource subject_res = (Resource)toRDFNode(subject).as(Resource.class);
            // A variable predicate becomes the placeholder URI, so a query using a variable
            // predicate matches only head triples that also have a variable predicate.
            Property predicate_res = ResourceFactory.createProperty(((Resource)toRDFNode(predicate)).getURI());
            RDFNode object_res = toRDFNode(object);
            Statement stmt = graphPattern.createStatement(subject_res, predicate_res, object_res);
            graphPattern.add(stmt);
        }
        
        // Variables and literals are replaced by a fixed placeholder resource
        private RDFNode toRDFNode(Node node) {
            // A blank node becomes a resource named by its label, so blank nodes match across the
            // two models only when their labels are equal.
            if (node.isBlank()) {
                return ResourceFactory.createResource(node.getBlankNodeId().getLabelString());
            } else if (node.isVariable()) {
                return ResourceFactory.createResource(freezeURI);
            } else if (node.isURI()) {
                return ResourceFactory.createResource(node.getURI());
            } else if (node.isLiteral()) {
                return ResourceFactory.createResource(freezeURI);
            } else {
                throw new RuntimeException("The given node is neither a blank node, nor a variable, literal or resource - impossible");
            }
        }
        
    }
    
    /**
     * Collects only CONSTRUCT head triples; WHERE triples are not gathered into this model.
     */
    static class ConstructVisitor extends PatternVisitor {
        
        public ConstructVisitor(Query query) {
            super(query);
        }

        @Override
        public void visitConstructResultForm(Query query) {
            if (query.getConstructTemplate() != null)
                query.getConstructTemplate().visit(this);
            
        }
        
        @Override
        public void visit(TemplateTriple templateTriple) {
            Triple triple = templateTriple.getTriple();
            addTriple(triple);
        }
        
        @Override
        public void visit(TemplateGroup templateGroup) {
            Iterator<Template> iter = templateGroup.templates();
            while (iter.hasNext()) {
                Template temp = iter.next();
                temp.visit(this);
            }                    
        }

    }
    
    /**
     * Collects only WHERE triples, descending through nested groups, so CONSTRUCT head triples of
     * the inspected query are ignored.
     */
    static class WhereVisitor extends PatternVisitor {

        public WhereVisitor(Query query) {
            super(query);
        }

        @Override
        public void visitQueryPattern(Query query) {
            if (query.getQueryPattern() != null)
                query.getQueryPattern().visit(this);           
        }
        
        @Override
        public void visit(ElementTriplesBlock triplesBlock) {
            Iterator iter = triplesBlock.getTriples().iterator();
            while (iter.hasNext()) {
                Triple triple = (Triple)iter.next();
                addTriple(triple);
            }            
        }
        
        @Override
        public void visit(ElementGroup elementGroup) {
            Iterator iter = elementGroup.getElements().listIterator();
            while(iter.hasNext()) {
                Element subElement = (Element)iter.next();
                subElement.visit(this);
            }          
        }
        
    }
}
