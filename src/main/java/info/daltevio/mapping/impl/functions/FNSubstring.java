/*
 * Cuts a substring out of the first object element, using a 1-based start and an optional length,
 * and binds it as a plain literal to the subject variable. At query build time, build requires a
 * single subject node and an object list of two or three elements. Then exec evaluates the list
 * against each incoming binding and checks that start and length are xsd:int literals. It converts
 * the 1-based start to Java's 0-based indexing and emits one result row.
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

import java.util.Iterator;

/**
 * This class corresponds to fn:substring.
 */

public class FNSubstring extends PropertyFunctionBase {
	public static final String NS
			= "http://www.w3.org/2005/xpath-functions#";
	public static final String URI = NS + "substring";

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
		if ( ! ( argObject.isList() && argObject.getArgListSize() >= 2 && argObject.getArgListSize() <= 3 ) )
			throw new QueryBuildException(
					Utils.className(this)
							+ "Object must be two or three nodes in the form substring(string, start) or substring(string, start, length)");
	}
	
	@Override
	public QueryIterator exec(
			Binding binding,
			PropFuncArg argSubject,
			Node predicate,
			PropFuncArg argObject,
			ExecutionContext execCxt) {

		PropFuncArg eval_argObject = argObject.evalIfExists(binding);

		Node stringArg = eval_argObject.getArg(0);
		Node startArg = eval_argObject.getArg(1);
		Node lengthArg = null;
		// The third element is optional. Without it, lengthArg stays null, which skips the length
		// datatype check below.
		if ( eval_argObject.getArgListSize() == 3 ) {
			lengthArg = eval_argObject.getArg(2);
		}
		

		
		if ( ! (startArg.isLiteral() && startArg.getLiteralDatatypeURI() != null && startArg.getLiteralDatatypeURI().equals(XSDDatatype.XSDint.getURI())) )
				throw new QueryBuildException(
						Utils.className(this)
								+ "the 'start' argument must be literal of datatype xsd:int");			
		
		if ( lengthArg != null ) {
			if ( ! (lengthArg.isLiteral() && lengthArg.getLiteralDatatypeURI() != null && lengthArg.getLiteralDatatypeURI().equals(XSDDatatype.XSDint.getURI())) )
				throw new QueryBuildException(
						Utils.className(this)
								+ "the 'length' argument must be literal of datatype xsd:int");			
		}

		// The datatype of the string argument is not checked; its lexical form is used whatever
		// its type.
		String givenString =  stringArg.getLiteralLexicalForm();
		int start = new Integer(startArg.getLiteralLexicalForm());
		// The value -1 marks "no length given" for the branch below.
		int length = -1;
		if ( lengthArg != null ) {
			length = new Integer(lengthArg.getLiteralLexicalForm());
		}

		// start is 1-based
		String subString;
		if ( length != -1 ) {
			// Java's end index is exclusive, so start + length - 1 keeps exactly length
			// characters. For "abcdef" with start 2 and length 3 this is substring(1, 4), giving
			// "bcd". Indices outside the string throw StringIndexOutOfBoundsException.
			subString = givenString.substring(start - 1, start + length - 1);
		} else {
			// Without a length, everything from start to the end is kept: "abcdef" with start 2
			// gives "bcdef".
			subString = givenString.substring(start - 1);
		}
		Node returnValue = Node.createLiteral(subString);

		// add results
		Node subjectNode = argSubject.getArg();
		Binding b=null;	
		// Only a variable subject receives the substring, in a new BindingMap over the input
		// binding. With a constant subject, the input binding is returned unchanged as the single
		// row.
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
