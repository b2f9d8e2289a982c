/*
 * Adds ClassMapping, PropertyMapping and Function factories to Jena's built-in model personality,
 * so resources in MappingModelImpl can be converted to these types with as().
 */
package info.daltevio.mapping.impl;

import com.hp.hpl.jena.enhanced.BuiltinPersonalities;
import com.hp.hpl.jena.enhanced.GraphPersonality;

import info.daltevio.mapping.ClassMapping;
import info.daltevio.mapping.Function;
import info.daltevio.mapping.PropertyMapping;

public class MappingPersonalities {
	
	public static final GraphPersonality model;
	
	static {
		model = (GraphPersonality)BuiltinPersonalities.model
			.add(ClassMapping.class, ClassMappingImpl.factory)
			.add(PropertyMapping.class, PropertyMappingImpl.factory)
			.add(Function.class, FunctionImpl.factory);
	}
}
