/*
 * Joins the text of each element in the object list into one plain literal and binds it to the
 * subject variable, working as a SPARQL property function. At query build time, build checks the
 * shape of the triple. Then exec runs once for each incoming binding: it fills in bound variables
 * in the object list, concatenates the elements from left to right, and returns exactly one result
 * row.
 */
package info.daltevio.mapping.impl.functions;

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

import java.util.Iterator;

/**
 * This class corresponds to fn:concat.
 */

public class FNConcat extends PropertyFunctionBase {
	public static final String NS
			= "http://www.w3.org/2005/xpath-functions#";
	public static final String URI = NS + "concat";

	/**
	 * Runs once when the query is built, so shape errors surface before any data is read. A list
	 * subject or a single-node object raises QueryBuildException.
	 */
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

		if (!argObject.isList())
			throw new QueryBuildException(
					Utils.className(this)
							+ "Object must be a list of at least two arguments");
	}

	@Override
	public QueryIterator exec(
			Binding binding,
			PropFuncArg argSubject,
			Node predicate,
			PropFuncArg argObject,
			ExecutionContext execCxt) {

		PropFuncArg eval_argObject = argObject.evalIfExists(binding);

		// Starts empty, so an empty object list yields the empty literal. For elements "ab" and
		// "cd" the loop builds "ab", then "abcd".
		String concatString = "";
		Iterator arg_iter = eval_argObject.getArgList().iterator();
		while (arg_iter.hasNext()) {
			Node argument = (Node)arg_iter.next();
			String argumentValue = argument.getLiteralLexicalForm();
			concatString = concatString.concat(argumentValue);
		}

		Node returnValue = Node.createLiteral(concatString);

		// add results
		Node subjectNode = argSubject.getArg();
		Binding b=null;	
		// Only a variable subject receives the result, in a new BindingMap layered on the input
		// binding. A constant subject lets the input binding pass through unchanged.
		if ( subjectNode.isVariable() ) {
			b = new BindingMap(binding);
			b.add(Var.alloc(subjectNode), returnValue);
		}

		if ( b == null ) b = binding;

		return new QueryIterSingleton(b, execCxt);
	}

	private void printBinding(Binding binding) {
		Iterator var_iter = binding.vars();
		while (var_iter.hasNext()) {
			Var var = (Var)var_iter.next();
			System.out.println(var + " | " + binding.get(var));
		}
	}

}
