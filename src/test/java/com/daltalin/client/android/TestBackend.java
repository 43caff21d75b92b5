/*
 * Runs a JDK HttpServer on a free loopback port and routes every path to one handler, which logs
 * the request and replies with the mapped body. The constructor starts the server and repoints
 * Globals.BASE_URL, so relative paths sent through HttpUtils reach it until stop is called.
 */
package com.daltalin.client.android;

import com.daltalin.client.android.config.Globals;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a local server standing for the backend; records each request (decoded) and answers from
 * a map of path to body (404 for any other path). Points Globals.BASE_URL at itself.
 */
public class TestBackend {

	/**
	 * Copy-on-write because the server thread appends while test threads read.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final Map<String, String> answers = new HashMap<String, String>();
	private final HttpServer server;

	public TestBackend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String query = exchange.getRequestURI().getQuery();
			// Logged as path, then an optional ?query, a space and the body. An empty GET to
			// /hcode?code=H2 is logged with a trailing space, and a body that starts FF D8 is
			// logged as JPEG.
			requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query) + " "
					+ (body.length > 2 && body[0] == (byte) 0xff && body[1] == (byte) 0xd8 ? "JPEG" : URLDecoder.decode(new String(body, "UTF-8"), "UTF-8")));
			// Looked up by path only, so the query string does not choose the answer.
			String answer = answers.get(exchange.getRequestURI().getPath());
			byte[] out = (answer == null ? "" : answer).getBytes("UTF-8");
			// A length of -1 tells HttpServer that no body follows, which is used for empty
			// answers.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			OutputStream stream = exchange.getResponseBody();
			stream.write(out);
			stream.close();
		});
		server.start();
		Globals.BASE_URL = url();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
