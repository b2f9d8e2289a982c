/*
 * Subtracts the second xsd:int literal from the first and binds the difference, typed xsd:int, to
 * the subject variable. At query build time, build requires a single subject node and an object
 * list of exactly two elements. Then exec evaluates the list against each incoming binding, checks
 * both datatypes, parses and subtracts, and emits one result row.
 */
package info.daltevio.mapping.impl.functions;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QueryBuildException;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterSingleton;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArg;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionBase;
import com.hp.hpl.jena.sparql.util.Utils;

/**
 * This class corresponds to fn:numeric-subtract .
 */

public class FNNumericSubtract extends PropertyFunctionBase {
	public static final String NS
			= "http://www.w3.org/2005/xpath-functions#";
	public static final String URI = NS + "numeric-subtract";

	@Override
	public void build(
			PropFuncArg argSubject,
			Node predicate,
			PropFuncArg argObject,
			ExecutionContext execCxt) {
		if (argSubject.isList())
			throw new QueryBuildException(
					Utils.className(this)
							+ "Subject must be a single node or variable, not a list");
		if ( ! ( argObject.isList() && argObject.getArgListSize() == 2 ) )
			throw new QueryBuildException(
					Utils.className(this)
							+ "Object must be a list of two nodes in the form numeric-subtract(arg1, arg2)");
	}
	
	@Override
	public QueryIterator exec(
			Binding binding,
			PropFuncArg argSubject,
			Node predicate,
			PropFuncArg argObject,
			ExecutionContext execCxt) {

		PropFuncArg eval_argObject = argObject.evalIfExists(binding);

		Node firstArg = eval_argObject.getArg(0);
		// Only a literal whose datatype URI equals xsd:int is accepted. Plain literals have a null
		// datatype URI and fail, as do xsd:integer or xsd:long values, and the failure raises
		// QueryBuildException during execution.
		if ( ! (firstArg.isLiteral() && firstArg.getLiteralDatatypeURI() != null && firstArg.getLiteralDatatypeURI().equals(XSDDatatype.XSDint.getURI())) )
				throw new QueryBuildException(
						Utils.className(this)
								+ "the 'arg1' argument must be literal of datatype xsd:int");			
		
		Node secondArg = eval_argObject.getArg(1);
		if ( ! (secondArg.isLiteral() && secondArg.getLiteralDatatypeURI() != null && secondArg.getLiteralDatatypeURI().equals(XSDDatatype.XSDint.getURI())) )
				throw new QueryBuildException(
						Utils.className(this)
								+ "the 'arg2' argument must be literal of datatype xsd:int");			

		// The order is first minus second, so 5 and 7 give -2. Lexical forms that Integer cannot
		// parse throw NumberFormatException, and int arithmetic wraps, e.g. -2147483648 - 1 gives
		// 2147483647.
		int diff = new Integer(firstArg.getLiteralLexicalForm()).intValue() - new Integer(secondArg.getLiteralLexicalForm()).intValue();

 		Node returnValue = Node.createLiteral(new Integer(diff).toString(), null, 
				XSDDatatype.XSDint);

		// add results
		Node subjectNode = argSubject.getArg();
		Binding b=null;	
		// A variable subject is bound to the difference in a new BindingMap layered over the input
		// binding. A constant subject lets the input binding pass through unchanged.
		if ( subjectNode.isVariable() ) {
			b = new BindingMap(binding);
			b.add(Var.alloc(subjectNode), returnValue);
		}

		if ( b == null ) b = binding;

		return new QueryIterSingleton(b, execCxt);
	}
}
