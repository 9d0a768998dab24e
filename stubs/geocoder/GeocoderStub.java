/*
 * Stand-in for the geocoder web service that ProcessWebservice calls (its public host can't be
 * reached here): GET /geocoder answers 200 with a JSON body made from the request's address and
 * city parameters. The tests start it; alone: java stubs/geocoder/GeocoderStub.java [port]
 */
package geocoder;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class GeocoderStub {

	/** Starts the stand-in on the loopback port given, 0 for a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/geocoder", exchange -> {
			Map<String, String> params = new HashMap<>();
			for (String pair : exchange.getRequestURI().getQuery().split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
			}
			byte[] body = ("{\"status\":\"OK\",\"result\":{\"address\":\"" + params.get("address")
					+ "\",\"city\":\"" + params.get("city") + "\"}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("geocoder stand-in on " + server.getAddress());
	}
}
