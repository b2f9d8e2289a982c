/*
 * Supplies empty bodies for every callback of Jena's query, template and element visitor
 * interfaces, so a subclass overrides only the callbacks it needs and inherits do-nothing
 * behaviour for the rest. No method keeps state or calls another, so the class adds no call order
 * of its own. Being abstract, it is used only through a subclass, which may be anonymous.
 */
package info.daltevio.mapping.impl.util;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryVisitor;
import com.hp.hpl.jena.sparql.core.Prologue;
import com.hp.hpl.jena.sparql.syntax.ElementAssign;
import com.hp.hpl.jena.sparql.syntax.ElementDataset;
import com.hp.hpl.jena.sparql.syntax.ElementFilter;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementNamedGraph;
import com.hp.hpl.jena.sparql.syntax.ElementOptional;
import com.hp.hpl.jena.sparql.syntax.ElementService;
import com.hp.hpl.jena.sparql.syntax.ElementSubQuery;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;
import com.hp.hpl.jena.sparql.syntax.ElementUnion;
import com.hp.hpl.jena.sparql.syntax.ElementUnsaid;
import com.hp.hpl.jena.sparql.syntax.ElementVisitor;
import com.hp.hpl.jena.sparql.syntax.TemplateGroup;
import com.hp.hpl.jena.sparql.syntax.TemplateTriple;
import com.hp.hpl.jena.sparql.syntax.TemplateVisitor;

/**
 * Default implementation of a visitor (query, template and element).<br>
 * Basically all methods do nothing.
 */
public abstract class DummyVisitor implements QueryVisitor, TemplateVisitor, ElementVisitor{
	@Override
	public void finishVisit(Query query) {
		
	}

	@Override
	public void startVisit(Query query) {
		
	}

	@Override
	public void visitAskResultForm(Query query) {
		
	}

	@Override
	public void visitConstructResultForm(Query query) {
		
	}

	@Override
	public void visitDatasetDecl(Query query) {
		
	}

	@Override
	public void visitDescribeResultForm(Query query) {
		
	}

	@Override
	public void visitGroupBy(Query query) {
		
	}

	@Override
	public void visitHaving(Query query) {
		
	}

	@Override
	public void visitLimit(Query query) {
		
	}

	@Override
	public void visitOffset(Query query) {
		
	}

	@Override
	public void visitOrderBy(Query query) {
		
	}

	/**
	 * Takes a Prologue rather than a Query, so an override sees only the prefix and base
	 * information, not the query body.
	 */
	@Override
	public void visitPrologue(Prologue prologue) {
		
	}

	@Override
	public void visitQueryPattern(Query query) {
		
	}

	@Override
	public void visitResultForm(Query query) {
		
	}

	@Override
	public void visitSelectResultForm(Query query) {
		
	}

	@Override
	public void visit(TemplateTriple templateTriple) {
		
	}

	/**
	 * This empty body never reaches visit(TemplateTriple), so an override of this method must walk
	 * the group's triples itself.
	 */
	@Override
	public void visit(TemplateGroup templateGroup) {
		
	}

	@Override
	public void visit(ElementTriplesBlock block) {
		
	}

	@Override
	public void visit(ElementFilter filter) {
		
	}

	@Override
	public void visit(ElementAssign el) {
		
	}

	@Override
	public void visit(ElementUnion el) {
		
	}

	@Override
	public void visit(ElementOptional el) {
		
	}

	/**
	 * The group's child elements are not visited here, so a subclass that needs nested patterns
	 * must reach them itself or be driven by an outside walker.
	 */
	@Override
	public void visit(ElementGroup el) {
		
	}

	@Override
	public void visit(ElementDataset el) {
		
	}

	@Override
	public void visit(ElementNamedGraph el) {
		
	}

	@Override
	public void visit(ElementUnsaid el) {
		
	}

	@Override
	public void visit(ElementService el) {
		
	}

	/**
	 * The nested query is not visited either; an override has to descend into it explicitly.
	 */
	@Override
	public void visit(ElementSubQuery el) {
		
	}
}
