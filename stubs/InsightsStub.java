/*
 * Stand-in for the Red Hat SSO token endpoint and the Insights inventory API, which can't be
 * reached from here. It answers the requests that InsightsRHSMAPI makes, on localhost only, from
 * a JSON file of hosts, each with "id", "display_name" and its "system_profile". Start it with
 *   java -cp target/InsightsReport.jar stubs/InsightsStub.java PORT OFFLINE_TOKEN HOSTS_FILE
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class InsightsStub {
	private static final String INVENTORY = "/api/inventory/v1";
	
	private final String offlineToken;
	private final JSONArray hosts;
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private HttpServer server;
	
	public InsightsStub(String offlineToken, JSONArray hosts) {
		this.offlineToken = offlineToken;
		this.hosts = hosts;
	}
	
	public static void main(String[] args) throws IOException {
		JSONArray hosts = new JSONArray(Files.readString(Path.of(args[2])));
		int port = new InsightsStub(args[1], hosts).start(Integer.parseInt(args[0]));
		System.out.println("Insights stand-in on http://localhost:" + port + " with " + hosts.length() + " hosts");
	}
	
	/**
	 * Listens on the loopback address; port 0 takes a free one. Returns the port.
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/auth/realms/redhat-external/protocol/openid-connect/token", this::token);
		server.createContext(INVENTORY, this::inventory);
		server.start();
		return server.getAddress().getPort();
	}
	
	public void stop() {
		server.stop(0);
	}
	
	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if ("refresh_token".equals(form.get("grant_type")) && "rhsm-api".equals(form.get("client_id"))
				&& offlineToken.equals(form.get("refresh_token"))) {
			String accessToken = UUID.randomUUID().toString();
			accessTokens.add(accessToken);
			// Tokens added here stay valid until the stub stops and are never checked against
			// expires_in, whereas access tokens from the real SSO server expire.
			send(exchange, 200, new JSONObject().put("access_token", accessToken).put("token_type", "Bearer").put("expires_in", 900));
		} else {
			send(exchange, 400, new JSONObject().put("error", "invalid_grant").put("error_description", "Invalid refresh token"));
		}
	}
	
	private void inventory(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("Bearer ") || !accessTokens.contains(authorization.substring(7))) {
			send(exchange, 401, new JSONObject().put("detail", "Bearer access token required"));
			return;
		}
		String path = exchange.getRequestURI().getPath();
		if (path.equals(INVENTORY + "/hosts")) {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			int page = Integer.parseInt(query.getOrDefault("page", "1"));
			int perPage = Integer.parseInt(query.getOrDefault("per_page", "50"));
			JSONArray results = new JSONArray();
			for (int i = (page - 1) * perPage; i < Math.min(page * perPage, hosts.length()); i++) {
				JSONObject host = new JSONObject(hosts.getJSONObject(i).toMap());
				host.remove("system_profile");
				results.put(host);
			}
			if (page > 1 && results.isEmpty()) {
				send(exchange, 404, new JSONObject().put("detail", "Requested page " + page + " is outside of the result set"));
			} else {
				send(exchange, 200, new JSONObject().put("total", hosts.length()).put("count", results.length())
						.put("page", page).put("per_page", perPage).put("results", results));
			}
		} else if (path.matches(INVENTORY + "/hosts/[^/]+/system_profile")) {
			String ids = path.substring((INVENTORY + "/hosts/").length(), path.length() - "/system_profile".length());
			JSONArray results = new JSONArray();
			for (String id : ids.split(",")) {
				for (int i = 0; i < hosts.length(); i++) {
					JSONObject host = hosts.getJSONObject(i);
					if (host.getString("id").equals(id)) {
						results.put(new JSONObject().put("id", id).put("system_profile", host.getJSONObject("system_profile")));
					}
				}
			}
			send(exchange, 200, new JSONObject().put("total", results.length()).put("count", results.length()).put("results", results));
		} else {
			send(exchange, 404, new JSONObject().put("detail", "Not Found"));
		}
	}
	
	/**
	 * Splits a form body or query into its pairs, skipping empty ones.
	 */
	private static Map<String, String> parse(String text) {
		Map<String, String> pairs = new HashMap<String, String>();
		for (String pair : (text == null ? "" : text).split("&")) {
			if (!pair.isEmpty()) {
				String[] keyValue = pair.split("=", 2);
				pairs.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return pairs;
	}
	
	private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
