/*
 * Finds where a search string first occurs in an input string and binds that 1-based position, as
 * an xsd:int literal, to the subject variable. At query build time, build requires a single
 * subject node and an object list of exactly two elements. Then exec evaluates both elements
 * against each incoming binding and emits one result row.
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
 * This class corresponds to the mapping function index-of-string.
 * It yields the 1-based position of the search string, or 0 if it is not found.
 */

public class FNIndexOfString extends PropertyFunctionBase {
	public static final String NS
			= "http://www.daltevio.info/mapping/functions#";

	public static final String URI = NS + "index-of-string";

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
		if (! ( argObject.isList() && argObject.getArgListSize() == 2 ) )
			throw new QueryBuildException(
					Utils.className(this)
							+ "Object must be a list of two arguments index-of-string(string, char)");
	}
	
	@Override
	public QueryIterator exec(
			Binding binding,
			PropFuncArg argSubject,
			Node predicate,
			PropFuncArg argObject,
			ExecutionContext execCxt) {

		PropFuncArg evaluated = argObject.evalIfExists(binding);

		// Both arguments are read by their lexical form, so a typed literal is searched as its
		// text.
		String inputString =  evaluated.getArg(0).getLiteralLexicalForm();
		String searchString =  evaluated.getArg(1).getLiteralLexicalForm();

		// indexOf returns -1 when there is no match, so adding 1 maps "not found" to 0. For
		// "hello" and "l", indexOf returns 2 and the result is 3. An empty search string gives 1.
		int pos = inputString.indexOf(searchString) + 1;
		Node returnValue = Node.createLiteral(new Integer(pos).toString(), null,
				XSDDatatype.XSDint);

		// add results
		Node subjectNode = argSubject.getArg();
		Binding b=null;	
		// A variable subject gets the position in a new BindingMap built on the input binding.
		// With a constant subject, the input binding is returned unchanged as the single row.
		if ( subjectNode.isVariable() ) {
			b = new BindingMap(binding);
			b.add(Var.alloc(subjectNode), returnValue);
		}

		if ( b == null ) b = binding;

		return new QueryIterSingleton(b, execCxt);
	}
}
