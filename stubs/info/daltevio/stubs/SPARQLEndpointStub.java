/*
 * Stand-in for a remote SPARQL endpoint, for the tests and the example: it serves one Jena model
 * over HTTP on 127.0.0.1 and answers the SELECT and CONSTRUCT queries that a Wrapper sends, computed
 * by this project's ARQ (so the property functions registered in this JVM run in them).
 */
package info.daltevio.stubs;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * A SPARQL endpoint over one model: the query comes in the "query" parameter, by GET in the URL or
 * by POST as a form-encoded body; SELECT is answered as SPARQL XML results, CONSTRUCT as RDF/XML.
 */
public class SPARQLEndpointStub {

	private final HttpServer server;
	private final Model model;

	/**
	 * Starts serving the model at once; port 0 takes a free port.
	 */
	public SPARQLEndpointStub(Model model, int port) throws IOException {
		this.model = model;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sparql", this::answer);
		server.start();
	}

	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sparql";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String params = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			params = read(exchange.getRequestBody());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String contentType = "text/plain";
		int status = 200;
		try {
			Query query = QueryFactory.create(queryParameter(params));
			QueryExecution qexec = QueryExecutionFactory.create(query, model);
			if (query.isSelectType()) {
				ResultSetFormatter.outputAsXML(out, qexec.execSelect());
				contentType = "application/sparql-results+xml";
			} else {
				qexec.execConstruct().write(out, "RDF/XML");
				contentType = "application/rdf+xml";
			}
			qexec.close();
		} catch (RuntimeException e) {
			status = 400;
			out.reset();
			out.write(String.valueOf(e.getMessage()).getBytes("UTF-8"));
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, out.size());
		exchange.getResponseBody().write(out.toByteArray());
		exchange.close();
	}

	private static String queryParameter(String params) throws IOException {
		for (String pair : String.valueOf(params).split("&")) {
			if (pair.startsWith("query=")) {
				return URLDecoder.decode(pair.substring("query=".length()), "UTF-8");
			}
		}
		throw new IllegalArgumentException("No query parameter");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}
}
