package info.daltevio.integration.util;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

public class UnionResultSet extends ResultSetMem {

	public void mergeResultSet(ResultSet resultSet){
	
		// Column names come from the first merged set that has any. Rows from later sets are
		// appended whatever their variables.
		if (super.varNames.isEmpty())
			super.varNames = resultSet.getResultVars();
		
		while (resultSet.hasNext()) {

			Binding rb = resultSet.nextBinding();
			super.rows.add(rb);
		
		}
		// the row iterator was made on the rows before this merge: start it again at the first row
		reset();
	}
	
}
