package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad server, which can't be had here. On a loopback port it answers /feed?slot_id=S
 * with the folder's S.json ({server} replaced by its own address) or 404, /image... with
 * stubs/placeholder.png, and any report with 200. It keeps and prints every request.
 */
public class AdServer implements HttpHandler {
	/** Every request's path and query, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final File feeds;
	private final HttpServer server;

	public AdServer(File feeds) throws IOException {
		this.feeds = feeds;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The base address, ending in "/". */
	public String url() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits up to five seconds for a request whose path starts with prefix, and gives it. */
	public String await(String prefix) throws InterruptedException {
		for (int i = 0; i < 500; i++, Thread.sleep(10))
			for (String request : requests.toArray(new String[0]))
				if (request.startsWith(prefix))
					return request;
		throw new AssertionError("no request " + prefix + " in " + requests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String request = path + (query == null ? "" : "?" + query);
		requests.add(request);
		System.out.println("ad server: " + request);
		byte[] body = new byte[0];
		int code = 200;
		if (path.equals("/feed")) {
			File feed = new File(feeds, query.replaceAll(".*slot_id=([^&]*).*", "$1") + ".json");
			if (feed.isFile())
				body = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8).replace("{server}", url())
						.getBytes(StandardCharsets.UTF_8);
			else
				code = 404;
		} else if (path.startsWith("/image")) {
			body = Files.readAllBytes(Paths.get("stubs/placeholder.png"));
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
