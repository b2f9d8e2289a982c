package info.daltevio.mapping.impl;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Map1;
import com.hp.hpl.jena.util.iterator.WrappedIterator;

import info.daltevio.mapping.MappingModel;
import info.daltevio.mapping.MappingResource;

import java.util.List;

public abstract class MappingResourceImpl extends ResourceImpl implements MappingResource{
	
    protected MappingResourceImpl( Node n, EnhGraph g ) {
        super( n, g );
    }
    
	@Override
	public MappingModel getMappingModel() {
		Model m = getModel();
		// Gives null when the resource lives in a model that is not a MappingModel.
		if(m instanceof MappingModel)
			return (MappingModel)m;
		else
			return null;
	}
	
	protected void addMappingResourceValue(Property p, RDFNode value) {
        addProperty(p, value);		
	}
	
	protected void addMappingResourceListValue(Property p, RDFNode value) {
		RDFList rdfList = null;
		// getMappingResourceValue runs twice: once to test for an existing list, once to convert
		// it.
		if(getMappingResourceValue(p)!=null)
			rdfList = (RDFList)getMappingResourceValue(p).as(RDFList.class);
		else
			rdfList = getModel().createList();
		
		// with() appends and may return a new head when the list was empty, so the property is
		// re-pointed at the result.
		rdfList = rdfList.with(value);
		
		// Removing first keeps exactly one list value on p. Otherwise the old head would stay as a
		// second value.
		removeAll(p);
        addProperty(p, rdfList);		
	}
	
	@SuppressWarnings("unchecked")
	protected List<RDFNode> getMappingResourceListValues(Property p) {
		// Assumes p already has a value that is a list.
		RDFList retList = (RDFList)this.getProperty(p).getObject().as(RDFList.class);
		return retList.asJavaList();
	}
	
	protected RDFNode getMappingResourceValue(Property property) {
        Statement s = getProperty(property);
        if (s == null) {
            return null;
        }
        else {
            return s.getObject();
        }	
	}
	
	protected ExtendedIterator getMappingResourceValues(Property property) {
		StmtIterator iter = listProperties(property);
		// Yields whole Statements, not their objects; map with ObjectAsMapper to get the values.
		return WrappedIterator.create(iter);
	}

    /**
     * <p>A map1 that converts statements to their objects, viewed as the given class.</p>
     */
    protected static class  ObjectAsMapper<T>
            implements Map1 {
        private Class m_as;

        public ObjectAsMapper( Class as ) {
            m_as = as;
        }

        /**
         * <p>Map the argument x to the object value of (x as statement)</p>
         * @param x Anything at all.
         * @return If x is a statement, will return an as activation of that statements object
         * (or the object itself if no class was given). Otherwise x is returned unchanged.
         */
        @Override
		public Object map1( Object x ) {
            if (x instanceof Statement) {
                RDFNode obj = ((Statement) x).getObject();
                return (m_as == null) ? obj : obj.as( m_as );
            }
            else {
                return x;
            }
        }
    }
}
