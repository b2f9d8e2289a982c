/*
 * Answers queries over every registered wrapper and merges the answers. A wrapper registered
 * without a mapping receives the caller's query unchanged. For a wrapper with a mapping, the
 * mediator first asks it for the triples its mapping templates produce, then runs the query
 * locally over that graph. SELECT answers are appended into one UnionResultSet, and CONSTRUCT
 * answers are added into one model. Wrappers and their mappings live in one map keyed by wrapper,
 * and the generated templates are cached per mapping.
 */
package info.daltevio.integration.impl;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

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
	 * Maps each wrapper to its mapping, or to null when the wrapper is queried directly. Adding
	 * the same wrapper again replaces its mapping.
	 */
	private Map<Wrapper, MappingModel> integratedWrappers	 = new HashMap<Wrapper, MappingModel>();
	
	/**
	 * Generated once for each mapping, when a wrapper with that mapping is first queried. They are
	 * then reused for every later query with that mapping.
	 */
	Map<MappingModel, Set<SPARQLTemplate>> templates = new HashMap<MappingModel, Set<SPARQLTemplate>>();

	 public MediatorImpl(String queryURL, String schemaURI,  OntModel schema){
		super(queryURL, schemaURI, schema);
	 }
	 
	 public MediatorImpl(String queryURL, String schemaURI,  String schemaFile){
		super(queryURL, schemaURI, schemaFile);
	 }
	
	
	public Set<Wrapper> getIntegratedWrappers(){
		// Returns the map's live key set rather than a copy, so removing from it also removes
		// wrappers from querying.
		return this.integratedWrappers.keySet();
	}
	
	public void addWrapper(Wrapper wrapper){
		this.integratedWrappers.put(wrapper, null);
		
	}
	
	public void addWrapper(Wrapper wrapper, MappingModel mappingModel){
		this.integratedWrappers.put(wrapper, mappingModel);
		
	}
	
	public void addWrapper(Wrapper wrapper, String mappingFile){
		// The mapping runs from the wrapper's schema as source to this mediator's schema as
		// target.
		OntModel sourceModel = wrapper.getSchema();
		OntModel targetModel = this.getSchema();		
		MappingModel mappingModel = MappingFactory.loadMappingModel(mappingFile, sourceModel, targetModel);		
		this.addWrapper(wrapper, mappingModel);
		
	}	
	
	
	
	/**
	 * Queries every wrapper as executeSPARQLSelect does and returns the union of their graphs.
	 */
	public Model executeSPARQLConstruct(Query constructQuery){
		Model result = ModelFactory.createDefaultModel();
		
		// Statements from all wrappers land in one model, so a triple returned by two wrappers
		// appears once.
		for (Wrapper wrapper : this.integratedWrappers.keySet()){
			
			System.out.println("Executing Query at: " + wrapper.getSPARQLQueryURL()); 
			
			// A null mapping means the wrapper understands the mediator's vocabulary directly.
			if(integratedWrappers.get(wrapper)==null){
				result.add(wrapper.executeSPARQLConstruct(constructQuery));
			}
			else{
				Model virtualGraph = generateVirtualGraph(wrapper, constructQuery);
				
				// A local CONSTRUCT marks its query as CONSTRUCT *, which no endpoint then parses,
				// so a copy runs here and the caller's query stays fit to send.
				QueryExecution qexec = QueryExecutionFactory.create(constructQuery.cloneQuery(), virtualGraph);
				result.add(qexec.execConstruct());
				qexec.close();
			}
		}
		
		return result;
	}
	
	public ResultSet executeSPARQLSelect(Query selectQuery){
		UnionResultSet result = new UnionResultSet();
		
		// Rows come grouped by wrapper in HashMap iteration order, which need not match the order
		// in which wrappers were added.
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
				// Copies the rows into memory so they stay readable after qexec is closed.
				wrapperResult = new ResultSetMem(qexec.execSelect());
				qexec.close();
			}
			
			// A wrapper that returns null contributes no rows instead of failing the whole query.
			if (wrapperResult != null){
				result.mergeResultSet(wrapperResult);
			}
		}
		
		return result;
	}

	/**
	 * Builds the graph for one mapped wrapper. It sends each template that isRelevant to the query
	 * to the wrapper as a CONSTRUCT and adds all the returned triples together. When no template
	 * is relevant, the graph is empty and the local query finds nothing. The template queries and
	 * the intermediate graphs are printed to standard output.
	 */
	private Model generateVirtualGraph(Wrapper wrapper, Query query) {

		MappingModel mapping = this.integratedWrappers.get(wrapper);
		
		// The cache is keyed by mapping, so two wrappers registered with equal mappings share one
		// template set.
		if (!this.templates.containsKey(mapping)){
			this.templates.put(mapping, mapping.generateSPARQLTemplates());
		}
		Model virtualGraph = ModelFactory.createDefaultModel();
		
		for (SPARQLTemplate template: templates.get(mapping)){
			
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
