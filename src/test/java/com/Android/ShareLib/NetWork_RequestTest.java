/*
 * Tests NetWork_Request against a local JDK HttpServer. Its contexts answer with a JSON object, a
 * JSON array, HTML, a 500 status, and an echo of a POST's content type and body. Both the
 * successful results and the null results are checked through the public methods alone.
 */
package com.Android.ShareLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetWork_RequestTest {
	private HttpServer server;
	private String root;
	/**
	 * No proxy is set, so requests go straight to the local server.
	 */
	private final NetWork_Request request = new NetWork_Request();

	private static void answer(HttpExchange ex, int status, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		// The length is the UTF-8 byte count and not the character count; each Chinese character
		// takes three bytes, so a character count would cut the body short.
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and root is built from the port actually
		// given.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/obj", ex -> answer(ex, 200, "{\"name\":\"京A12345\"}"));
		server.createContext("/arr", ex -> answer(ex, 200, "[{\"vcode\":2}]"));
		server.createContext("/text", ex -> answer(ex, 200, "<html>not json</html>"));
		server.createContext("/error", ex -> answer(ex, 500, "{}"));
		// The echo joins the received Content-Type and the body with "|". One string then shows
		// both that the explicit type replaced the entity's own and that the body arrived intact.
		server.createContext("/post", ex -> answer(ex, 200, ex.getRequestHeaders().getFirst("Content-Type") + "|"
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Stops at once with no grace delay, so the next test can start its own server.
		server.stop(0);
	}

	/** GET of a JSON object and array, and a POST, come back as sent. */
	@Test
	public void getsJsonAndPosts() throws Exception {
		assertEquals("京A12345", request.SendGetJsonObj(root + "/obj").getString("name"));
		assertEquals(2, request.SendGetJson(root + "/arr").getJSONObject(0).getInt("vcode"));
		assertEquals("application/json|{\"a\":1}",
				request.SendPost(root + "/post", new StringEntity("{\"a\":1}"), "application/json"));
	}

	/** A dead port, an error status or a body that is not the JSON asked for give null. */
	@Test
	public void failuresGiveNull() {
		// Port 1 is expected to refuse the connection; the lines after it cover an error status,
		// text that is not JSON, and valid JSON of the other shape.
		assertNull(request.SendGetJsonObj("http://127.0.0.1:1/obj"));
		assertNull(request.SendGetJsonObj(root + "/error"));
		assertNull(request.SendGetJsonObj(root + "/text"));
		assertNull(request.SendGetJsonObj(root + "/arr"));
		assertNull(request.SendGetJson(root + "/obj"));
	}
}
