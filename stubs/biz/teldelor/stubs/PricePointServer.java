package biz.teldelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the price-point server that biz.teldelor.utils.Pricepoints asks: a small HTTP server
 * on a free loopback port, started and stopped by its caller. It answers
 * GET /PricePointProcessor/pricepoints?vendor_id=..[&operator=..] with the body its starter gave
 * for that vendor and operator, or 404 where it was given none.
 */
public class PricePointServer {
	private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public PricePointServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/PricePointProcessor/pricepoints", this::answer);
	}

	/**
	 * The body for this vendor and operator; a null operator stands for requests that name none.
	 */
	public void put(String vendorId, String operator, String body) {
		bodies.put(vendorId + "|" + (operator == null ? "" : operator), body);
	}

	/**
	 * Starts the server and gives its address, for the setting teldelor.pricepoints.server.
	 */
	public String start() {
		server.start();
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String vendorId = "";
		String operator = "";
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
				if (kv[0].equals("vendor_id")) vendorId = value;
				if (kv[0].equals("operator")) operator = value;
			}
		}
		String body = "GET".equals(exchange.getRequestMethod()) ? bodies.get(vendorId + "|" + operator) : null;
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}
}
