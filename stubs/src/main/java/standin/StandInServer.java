/*
 * Stand-in of the industrial IoT cloud that the SDK talks to, for the SDK's tests and example
 * only: the cloud can't be reached here. It runs in memory on 127.0.0.1 and serves what the SDK
 * calls of the platform's sign-in service (technical tokens for tenant and app credentials) and,
 * through AgentManagement and TimeSeries, of its agent management and time series services.
 * Its tokens are RS256 JWTs signed with a key made at each start; it uses no SDK class.
 */
package standin;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. The gateway URL and the token URL both end in a region segment, so every
 * path here starts with it: /{region}/{tenant}/oauth/token, /{region}/api/...
 */
public class StandInServer {

	static final ObjectMapper JSON = new ObjectMapper();
	private static final long TOKEN_LIFETIME_MILLIS = 30 * 60 * 1000L;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final String clientId;
	private final String clientSecret;
	final RSAPublicKey publicKey;
	private final Algorithm signer;
	private final AgentManagement agentManagement = new AgentManagement(this);
	private final TimeSeries timeSeries = new TimeSeries(this);

	private StandInServer(int port, String clientId, String clientSecret) throws IOException {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		KeyPair keyPair = newRsaKeyPair();
		this.publicKey = (RSAPublicKey) keyPair.getPublic();
		this.signer = Algorithm.RSA256(publicKey, (RSAPrivateKey) keyPair.getPrivate());
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/**
	 * Starts a stand-in that accepts only the given client id and secret.
	 */
	public static StandInServer start(int port, String clientId, String clientSecret) throws IOException {
		StandInServer standIn = new StandInServer(port, clientId, clientSecret);
		standIn.server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Arguments: port, client id, client secret.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: StandInServer <port> <client id> <client secret>");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Stand-in listening on http://127.0.0.1:" + args[0]);
	}

	static KeyPair newRsaKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
		Object reply;
		try {
			reply = route(request);
		} catch (Failure failure) {
			request.status = failure.status;
			reply = JSON.createObjectNode().put("error", failure.code).put("message", failure.getMessage())
					.put("logref", UUID.randomUUID().toString());
		} catch (RuntimeException e) {
			request.status = 500;
			reply = JSON.createObjectNode().put("error", "internal_error").put("message", String.valueOf(e));
		}
		byte[] bytes = reply == null ? new byte[0] : JSON.writeValueAsBytes(reply);
		if (reply != null) {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		}
		exchange.sendResponseHeaders(reply == null ? 204 : request.status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private Object route(Request request) {
		List<String> path = request.path;
		if (path.size() == 3 && path.get(1).equals("oauth") && path.get(2).equals("token")
				&& request.method.equals("POST")) {
			return technicalToken(request, path.get(0));
		}
		if (request.pathStarts("api", "technicaltokenmanager", "v3", "oauth", "token")
				&& request.method.equals("POST")) {
			return appToken(request);
		}
		if (request.pathStarts("api", "agentmanagement", "v3")) {
			return agentManagement.route(request, path.subList(3, path.size()));
		}
		if (request.pathStarts("api", "iottimeseries", "v3")) {
			return timeSeries.route(request, path.subList(3, path.size()));
		}
		throw new Failure(404, "not_found", "No such resource: " + request.method + " " + path);
	}

	/**
	 * The gateway URL of a region.
	 */
	String baseUrl(String region) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + region;
	}

	/**
	 * Token for tenant credentials: grant_type (and for a sub tenant iam-action and subtenant) in
	 * the query, client id and secret as Basic authorization.
	 */
	private Object technicalToken(Request request, String tenant) {
		// Any tenant segment and any subtenant name are accepted here, as long as the one client
		// id and secret given at start match, whereas the platform checks credentials against the
		// tenant they belong to.
		if (!"client_credentials".equals(request.query.get("grant_type"))) {
			throw new Failure(400, "unsupported_grant_type", "grant_type must be client_credentials");
		}
		checkBasic(request.header("Authorization"));
		JWTCreator.Builder token = newToken(request.region, tenant, tenant);
		if ("client_credentials.subtenant-impersonation".equals(request.query.get("iam-action"))) {
			String subtenant = request.query.get("subtenant");
			if (subtenant == null || subtenant.isEmpty()) {
				throw new Failure(400, "invalid_request", "subtenant is missing");
			}
			token.withClaim("subtenant", subtenant);
		}
		return tokenReply(token.sign(signer));
	}

	/**
	 * Token for app credentials: an Identification body, the key store client id and secret in
	 * X-SPACE-AUTH-KEY.
	 */
	private Object appToken(Request request) {
		checkBasic(request.header("X-SPACE-AUTH-KEY"));
		JsonNode body = request.json();
		if (!"client_credentials".equals(body.path("grant_type").asText())) {
			throw new Failure(400, "unsupported_grant_type", "grant_type must be client_credentials");
		}
		for (String field : new String[] { "appName", "appVersion", "hostTenant", "userTenant" }) {
			if (body.path(field).asText("").isEmpty()) {
				throw new Failure(400, "invalid_request", field + " is missing");
			}
		}
		String userTenant = body.get("userTenant").asText();
		return tokenReply(newToken(request.region, body.get("hostTenant").asText(), userTenant)
				.withClaim("zid", body.get("hostTenant").asText()).sign(signer));
	}

	private void checkBasic(String authorization) {
		String expected = "Basic " + Base64.getEncoder()
				.encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(authorization)) {
			throw new Failure(401, "invalid_client", "Bad client credentials");
		}
	}

	/**
	 * A token of the sign-in service: its issuer names the tenant and the region, as the platform's
	 * do.
	 */
	JWTCreator.Builder newToken(String region, String issuerTenant, String tenant) {
		Date now = new Date();
		// The token carries no scope claim, unlike the platform's tokens, so nothing downstream
		// here can tell what a caller may do.
		return JWT.create().withIssuer("https://" + issuerTenant + ".piam." + region + ".mindsphere.io/oauth/token")
				.withAudience(clientId).withIssuedAt(now).withExpiresAt(new Date(now.getTime() + TOKEN_LIFETIME_MILLIS))
				.withClaim("ten", tenant).withJWTId(UUID.randomUUID().toString());
	}

	String sign(JWTCreator.Builder token) {
		return token.sign(signer);
	}

	private static ObjectNode tokenReply(String token) {
		return JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer")
				.put("expires_in", TOKEN_LIFETIME_MILLIS / 1000);
	}

	/**
	 * Checks a bearer token that this stand-in minted, by signature and expiry.
	 */
	DecodedJWT checkBearer(Request request) {
		String authorization = request.header("Authorization");
		if (authorization == null || !authorization.toLowerCase().startsWith("bearer ")) {
			throw new Failure(401, "unauthorized", "A bearer token is required");
		}
		try {
			// Only the signature and expiry are checked: the token's tenant, audience and scopes
			// never limit which resources a caller may reach, whereas the platform's services
			// refuse calls whose token lacks the needed scopes.
			return JWT.require(signer).build().verify(authorization.substring(7).trim());
		} catch (JWTVerificationException e) {
			throw new Failure(401, "invalid_token", e.getMessage());
		}
	}

	/**
	 * An error reply: status, error code and message.
	 */
	static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		Failure(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	/**
	 * One request: method, region, the path after the region, query, headers and body.
	 */
	static class Request {
		final HttpExchange exchange;
		final String method;
		final String region;
		final List<String> path;
		final Map<String, String> query;
		final byte[] body;
		int status = 200;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			String[] parts = exchange.getRequestURI().getRawPath().split("/");
			this.region = parts.length > 1 ? decode(parts[1]) : "";
			this.path = Arrays.stream(parts).skip(2).map(Request::decode).toList();
			this.query = parseForm(exchange.getRequestURI().getRawQuery());
			this.body = exchange.getRequestBody().readAllBytes();
		}

		boolean pathStarts(String... prefix) {
			return path.size() >= prefix.length && path.subList(0, prefix.length).equals(Arrays.asList(prefix));
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		JsonNode json() {
			try {
				return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
			} catch (IOException e) {
				throw new Failure(400, "invalid_request", "The body is not JSON");
			}
		}

		Map<String, String> form() {
			return parseForm(new String(body, StandardCharsets.UTF_8));
		}

		static Map<String, String> parseForm(String raw) {
			Map<String, String> values = new HashMap<>();
			if (raw != null && !raw.isEmpty()) {
				for (String pair : raw.split("&")) {
					int equals = pair.indexOf('=');
					values.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
							equals < 0 ? "" : decode(pair.substring(equals + 1)));
				}
			}
			return values;
		}

		private static String decode(String value) {
			return URLDecoder.decode(value, StandardCharsets.UTF_8);
		}
	}
}
