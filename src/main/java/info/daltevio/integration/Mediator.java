/*
 * A component that answers queries by combining several wrappers, each registered with or without
 * a mapping from its schema to the mediator's.
 */
package info.daltevio.integration;

import info.daltevio.mapping.MappingModel;

import java.util.Set;

public interface Mediator extends IntegrationComponent {

	
	public Set<Wrapper> getIntegratedWrappers();

	public void addWrapper(Wrapper wrapper);
	public void addWrapper(Wrapper wrapper, MappingModel mappingModel);
	public void addWrapper(Wrapper wrapper, String mappingModelFile);
	
}
