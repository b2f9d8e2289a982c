package info.daltevio.integration.impl;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import info.daltevio.integration.Mediator;
import info.daltevio.integration.Wrapper;
import info.daltevio.integration.util.UnionResultSet;
import info.daltevio.mapping.MappingFactory;
import info.daltevio.mapping.MappingModel;
import info.daltevio.mapping.SPARQLTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MediatorImpl extends IntegrationComponentImpl implements Mediator {

	/**
	 * A null mapping means the wrapper gets the incoming query directly. Adding a wrapper again
	 * replaces its mapping, because keys follow the wrapper's equals and hashCode.
	 */
	private Map<Wrapper, MappingModel> integratedWrappers	 = new HashMap<Wrapper, MappingModel>();
	
	/**
	 * Generated once, from the first mapped wrapper queried. It is then reused for every later
	 * query and every mapped wrapper.
	 */
	Set<SPARQLTemplate> templates=null;

	 public MediatorImpl(String queryURL, String schemaURI,  OntModel schema){
		super(queryURL, schemaURI, schema);
	 }
	 
	 public MediatorImpl(String queryURL, String schemaURI,  String schemaFile){
		super(queryURL, schemaURI, schemaFile);
	 }
	
	
	/**
	 * Returns the map's live key view, not a copy.
	 */
	public Set<Wrapper> getIntegratedWrappers(){
		return this.integratedWrappers.keySet();
	}
	
	public void addWrapper(Wrapper wrapper){
		this.integratedWrappers.put(wrapper, null);
		
	}
	
	public void addWrapper(Wrapper wrapper, MappingModel mappingModel){
		this.integratedWrappers.put(wrapper, mappingModel);
		
	}
	
	public void addWrapper(Wrapper wrapper, String mappingFile){
		OntModel sourceModel = wrapper.getSchema();
		OntModel targetModel = this.getSchema();		
		MappingModel mappingModel = MappingFactory.loadMappingModel(mappingFile, sourceModel, targetModel);		
		this.addWrapper(wrapper, mappingModel);
		
	}	
	
	
	
	public Model executeSPARQLConstruct(Query constructQuery){
		return null;
	}
	
	/**
	 * Queries every wrapper in map order and appends all their rows into one result. Duplicate
	 * rows are kept, and a null result from a wrapper is skipped.
	 */
	public ResultSet executeSPARQLSelect(Query selectQuery){
		UnionResultSet result = new UnionResultSet();
		
		for (Wrapper wrapper : this.integratedWrappers.keySet()){
				
						
			System.out.println("Executing Query at: " + wrapper.getSPARQLQueryURL()); 

			ResultSet wrapperResult;
			if(integratedWrappers.get(wrapper)==null){
				wrapperResult = wrapper.executeSPARQLSelect(selectQuery);
			}
			else{
				// Mapped wrappers are queried locally over a graph built from the mapping templates
				Model virtualGraph = generateVirtualGraph(wrapper, selectQuery);		
				
				QueryExecution qexec = QueryExecutionFactory.create(selectQuery, virtualGraph);
				wrapperResult = qexec.execSelect();
			}
			
			if (wrapperResult != null){
				result.mergeResultSet(wrapperResult);
			}
		}
		
		return result;
	}

	/**
	 * Fills an in-memory graph from the CONSTRUCT results of each template relevant to the query.
	 * If no template is relevant, the graph stays empty and the later select returns no rows.
	 */
	private Model generateVirtualGraph(Wrapper wrapper, Query query) {

		MappingModel mapping = this.integratedWrappers.get(wrapper);
		
		if (this.templates==null){
			this.templates = mapping.generateSPARQLTemplates();
		}
		Model virtualGraph = ModelFactory.createDefaultModel();
		
		for (SPARQLTemplate template: templates){
			
			if (template.isRelevant(query)){
				
			Query constructQuery = template.getQuery();
			constructQuery.serialize(System.out);
			
			Model temp_result = wrapper.executeSPARQLConstruct(constructQuery);
			
			temp_result.write(System.out, "N3");
			
			virtualGraph.add(temp_result);
			}
			
		}

		virtualGraph.write(System.out, "N3");
		return virtualGraph;
	}
	
}
