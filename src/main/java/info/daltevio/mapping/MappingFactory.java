package info.daltevio.mapping;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionRegistry;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.RDF;

import info.daltevio.mapping.impl.MappingModelImpl;
import info.daltevio.mapping.vocab.ABSTRACT_MAPPING;

/**
 * Static entry point for building mapping models. The private constructor keeps the implementation
 * classes behind these methods.
 */
public class MappingFactory {

	/**
	 * Resolved through loadModelFromFile, so the file can come from the class path, the file
	 * system or a URL.
	 */
	protected static String PFUNCTION_CONFIG = "pfunctions.n3";
	
	// force factory usage, hiding the implementation classes 
	private MappingFactory() {
	}
	
	/**
	 * Registers Jena property functions defined as Mapping vocabulary
	 * terms. This is needed for Function execution.
	 */
	public static void registerPropertyFunctions() {
		Model config_model = MappingFactory.loadModelFromFile( PFUNCTION_CONFIG );
		if (config_model == null) {
			throw new RuntimeException("Error when loading configuration from "+PFUNCTION_CONFIG);
		}
		ResIterator fun_iter = config_model.listSubjectsWithProperty(RDF.type,ABSTRACT_MAPPING.Function);
		while (fun_iter.hasNext()) {
			Resource function = fun_iter.nextResource();
			// getProperty returns null when a function has no javaClass statement, so such an
			// entry fails here with a NullPointerException before the literal check runs.
			RDFNode javaClass = function.getProperty(ABSTRACT_MAPPING.javaClass).getObject();
			if (!javaClass.canAs(Literal.class)) {
				throw new RuntimeException("Java class specifications in " + PFUNCTION_CONFIG + " must be literals");
			}
			String uri = function.getURI();
			String class_name = ((Literal)javaClass.as(Literal.class)).getLexicalForm();
			Class pfClass;
			try {
				// The named class is loaded through this class's loader, so it must be visible to
				// that loader.
				pfClass = MappingFactory.class.getClassLoader().loadClass(class_name);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("Error while loading property function. Cannot load class: "+class_name);
			}
			// The registry returned by get() is global, so every query run afterwards sees this
			// function under its URI.
			PropertyFunctionRegistry.get().put(uri, pfClass);
			
		}
	}

	/**
	 * Creates a new empty mapping model based on source and target models
	 * 
	 * @param sourceModel the source model (schema)
	 * @param targetModel the target model (schema)
	 * @return a new empty mapping model
	 */
	public static MappingModel createMappingModel(String uri, OntModel sourceModel, OntModel targetModel){
		return new MappingModelImpl(uri, sourceModel, targetModel);
	}
	
	/**
	 * Loads a RDF model representation of the given ontology mapping resource considering the information of source and target
	 * 
	 * @param mappingFile the file containing the mapping information
	 * @param sourceModel the source model (schema)
	 * @param targetModel the target model (schema)
	 * @return a model enabled for ontology mapping
	 */
	public static MappingModel loadMappingModel(String mappingFile, OntModel sourceModel, OntModel targetModel){
		Model mappingData = loadModelFromFile(mappingFile);		
		return new MappingModelImpl(mappingData, sourceModel, targetModel);
	}
	
	/**
	 * Loads a RDF model representation of the given ontology mapping resource considering the information of source and target
	 * 
	 * @param mappingFile the file containing the mapping information
	 * @param sourceModelFile the file containing the source model (schema)
	 * @param targetModelFile the file containing the target model (schema)
	 * @return a model enabled for ontology mapping
	 */
	public static MappingModel loadMappingModel(String mappingFile, String sourceModelFile, String targetModelFile){
		Model sourceModel = loadModelFromFile(sourceModelFile);		
		if (sourceModel == null) {
			throw new RuntimeException("Could not load source schema from file " + sourceModelFile);
		}
		Model targetModel = loadModelFromFile(targetModelFile);
		if (targetModel == null) {
			throw new RuntimeException("Could not load target schema from file " + targetModelFile);
		}
		
		// RDFS_MEM attaches no reasoner, so lookups in these schemas see only the triples that are
		// asserted.
		return loadMappingModel(
				mappingFile, 
				ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM, sourceModel), 
				ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM, targetModel));
	}
	
	/**
	 * A fresh FileManager is made on each call. Its locators are tried in the order they are
	 * added: class path, then file, then URL.
	 */
	protected static Model loadModelFromFile(String file) {
		FileManager fileManager = new FileManager();		
		fileManager.addLocatorClassLoader(MappingFactory.class.getClassLoader());
		fileManager.addLocatorFile();
		fileManager.addLocatorURL();
		Model inputModel = fileManager.loadModel(file);
		return inputModel;
	}

}
