/*
 * Stand-in for the licence (key) server, which cannot be had here. It listens on this machine
 * as an HTTP proxy (the program is started with http.proxyHost=127.0.0.1 and http.proxyPort set
 * to its port), so no request leaves the machine, and it refuses everything:
 * - /verifier/keyinfo: a <keyinfo> reply whose valid is 0;
 * - /reporter/keyinfo: a JSON reply with a non-zero code;
 * - /api/account: no licence key;
 * - anything else: 404.
 * It never answers "valid".
 */
package keyserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LicenseServerStandIn implements HttpHandler {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/** Starts the stand-in on 127.0.0.1 and the given port (0 picks a free one). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new LicenseServerStandIn());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		while (in.read() != -1) {
		}
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json";
		String body;
		if (path.endsWith("/verifier/keyinfo")) {
			type = "text/xml";
			body = "<?xml version=\"1.0\"?>\n<keyinfo><valid>0</valid></keyinfo>\n";
		} else if (path.endsWith("/reporter/keyinfo")) {
			body = "{\"code\": \"1\", \"message\": \"Refused by the licence server.\"}";
		} else if (path.startsWith("/api/account")) {
			body = "{\"error\": \"Refused by the licence server.\"}";
		} else {
			status = 404;
			type = "text/plain";
			body = "Not available on this machine.";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
