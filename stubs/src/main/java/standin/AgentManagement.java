/*
 * Stand-in of the cloud's agent management service, for the SDK's tests and example only: agents,
 * their boarding, registration and access tokens, and their data source configuration, kept in
 * memory. It uses no SDK class.
 */
package standin;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Failure;
import standin.StandInServer.Request;

/**
 * Serves /api/agentmanagement/v3. Every call but the agent's own /oauth/token needs a bearer token
 * that the stand-in minted; registration needs the agent's initial or registration access token.
 */
class AgentManagement {

	private static final String BASE_PATH = "/api/agentmanagement/v3";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final StandInServer server;
	private final Map<String, AgentState> agents = new LinkedHashMap<>();

	AgentManagement(StandInServer server) {
		this.server = server;
	}

	/**
	 * An agent and what the stand-in keeps beside it.
	 */
	private static class AgentState {
		ObjectNode agent;
		String tenant;
		String initialAccessToken;
		String secret;
		RSAPublicKey key;
		String registrationAccessToken;
		String boardingStatus = "NOT_ONBOARDED";
		String onlineSince;
		ObjectNode dataSourceConfiguration;
	}

	synchronized Object route(Request request, List<String> path) {
		String method = request.method;
		String resource = String.join("/", path.subList(0, Math.min(path.size(), 1)));
		if (path.equals(List.of("oauth", "token")) && method.equals("POST")) {
			return agentToken(request);
		}
		if (resource.equals("register")) {
			return register(request, path);
		}
		DecodedJWT caller = server.checkBearer(request);
		if (path.equals(List.of("oauth", "token_key")) && method.equals("GET")) {
			return tokenKey();
		}
		if (path.equals(List.of("agents"))) {
			if (method.equals("POST")) {
				return create(request, caller.getClaim("ten").asString());
			} else if (method.equals("GET")) {
				return list(request);
			}
		}
		if (resource.equals("agents") && path.size() > 1) {
			AgentState state = find(path.get(1));
			String action = String.join("/", path.subList(2, path.size())) + " " + method;
			switch (action) {
			case " GET":
				return state.agent;
			case " PUT":
				return update(request, state);
			case " DELETE":
				checkIfMatch(request, state.agent);
				agents.remove(path.get(1));
				return null;
			case "status GET":
				return StandInServer.JSON.createObjectNode().put("isOnline", state.onlineSince != null)
						.put("since", state.onlineSince);
			case "boarding/configuration GET":
				return boardingConfiguration(request, state);
			case "boarding/status GET":
				return StandInServer.JSON.createObjectNode().put("status", state.boardingStatus);
			case "boarding/offboard POST":
				state.boardingStatus = "OFFBOARDED";
				state.secret = null;
				state.key = null;
				state.registrationAccessToken = null;
				state.onlineSince = null;
				return StandInServer.JSON.createObjectNode().put("status", state.boardingStatus);
			case "dataSourceConfiguration GET":
				return state.dataSourceConfiguration;
			case "dataSourceConfiguration PUT":
				return updateDataSourceConfiguration(request, state);
			default:
			}
		}
		throw new Failure(404, "not_found", "No such resource: " + method + " " + path);
	}

	private AgentState find(String id) {
		AgentState state = agents.get(id);
		if (state == null) {
			throw new Failure(404, "not_found", "No agent with id " + id);
		}
		return state;
	}

	private Object create(Request request, String tenant) {
		JsonNode body = request.json();
		String name = body.path("name").asText("");
		String entityId = body.path("entityId").asText("");
		if (name.isEmpty() || entityId.isEmpty()) {
			throw new Failure(400, "invalid_request", "name and entityId are required");
		}
		AgentState state = new AgentState();
		String id = UUID.randomUUID().toString().replace("-", "");
		state.agent = StandInServer.JSON.createObjectNode().put("id", id).put("name", name).put("entityId", entityId)
				.put("securityProfile", profile(body.path("securityProfile").asText("SHARED_SECRET")))
				.put("eTag", 0);
		state.tenant = tenant;
		state.dataSourceConfiguration = StandInServer.JSON.createObjectNode().put("id", id).put("eTag", 0);
		state.dataSourceConfiguration.putArray("dataSources");
		agents.put(id, state);
		request.status = 201;
		return state.agent;
	}

	private static String profile(String profile) {
		if (!profile.equals("SHARED_SECRET") && !profile.equals("RSA_3072")) {
			throw new Failure(400, "invalid_request", "Unknown security profile " + profile);
		}
		return profile;
	}

	private Object update(Request request, AgentState state) {
		checkIfMatch(request, state.agent);
		JsonNode body = request.json();
		if (!body.path("name").asText("").isEmpty()) {
			state.agent.put("name", body.get("name").asText());
		}
		if (body.hasNonNull("securityProfile")) {
			state.agent.put("securityProfile", profile(body.get("securityProfile").asText()));
		}
		state.agent.put("eTag", state.agent.get("eTag").asInt() + 1);
		return state.agent;
	}

	private static void checkIfMatch(Request request, ObjectNode versioned) {
		if (!versioned.get("eTag").asText().equals(request.header("If-Match"))) {
			throw new Failure(412, "precondition_failed", "If-Match does not name the current eTag");
		}
	}

	/**
	 * Lists the agents that match the filter, sorted and paged.
	 */
	private Object list(Request request) {
		List<ObjectNode> found = new ArrayList<>();
		JsonNode filter = parseFilter(request.query.get("filter"));
		for (AgentState state : agents.values()) {
			if (matches(filter, state.agent)) {
				found.add(state.agent);
			}
		}
		String sort = request.query.get("sort");
		if (sort != null) {
			String[] parts = sort.split(",");
			Comparator<ObjectNode> order = Comparator.comparing(agent -> agent.path(parts[0].trim()).asText(""));
			found.sort(parts.length > 1 && parts[1].trim().equalsIgnoreCase("desc") ? order.reversed() : order);
		}
		int size = Integer.parseInt(request.query.getOrDefault("size", "10"));
		int page = Integer.parseInt(request.query.getOrDefault("page", "0"));
		ObjectNode reply = StandInServer.JSON.createObjectNode();
		ArrayNode content = reply.putArray("content");
		found.stream().skip((long) page * size).limit(size).forEach(content::add);
		return reply.put("number", page).put("size", size).put("totalElements", found.size())
				.put("totalPages", (found.size() + size - 1) / size);
	}

	private static JsonNode parseFilter(String filter) {
		try {
			return filter == null ? StandInServer.JSON.createObjectNode() : StandInServer.JSON.readTree(filter);
		} catch (IOException e) {
			throw new Failure(400, "invalid_request", "The filter is not JSON: " + filter);
		}
	}

	/**
	 * A filter names fields, each with a value it must equal or with an operator: startsWith,
	 * endsWith, contains, or in with {"value": [...]}.
	 */
	private static boolean matches(JsonNode filter, ObjectNode agent) {
		Iterator<Map.Entry<String, JsonNode>> fields = filter.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			String value = agent.path(field.getKey()).asText("");
			JsonNode condition = field.getValue();
			if (!condition.isObject()) {
				if (!value.equals(condition.asText())) {
					return false;
				}
				continue;
			}
			Iterator<Map.Entry<String, JsonNode>> operators = condition.fields();
			while (operators.hasNext()) {
				Map.Entry<String, JsonNode> operator = operators.next();
				String operand = operator.getValue().asText();
				boolean match;
				switch (operator.getKey()) {
				case "startsWith":
					match = value.startsWith(operand);
					break;
				case "endsWith":
					match = value.endsWith(operand);
					break;
				case "contains":
					match = value.contains(operand);
					break;
				case "in":
					match = false;
					for (JsonNode candidate : operator.getValue().path("value")) {
						match |= value.equals(candidate.asText());
					}
					break;
				default:
					throw new Failure(400, "invalid_request", "Unknown filter operator " + operator.getKey());
				}
				if (!match) {
					return false;
				}
			}
		}
		return true;
	}

	private Object boardingConfiguration(Request request, AgentState state) {
		String id = state.agent.get("id").asText();
		state.initialAccessToken = mint(request, state);
		ObjectNode reply = StandInServer.JSON.createObjectNode();
		ObjectNode content = reply.putObject("content").put("baseUrl", server.baseUrl(request.region))
				.put("iat", state.initialAccessToken).put("clientId", id).put("tenant", state.tenant);
		content.putArray("clientCredentialProfile").add(state.agent.get("securityProfile").asText());
		return reply.put("expiration", JWT.decode(state.initialAccessToken).getExpiresAt().toInstant().toString());
	}

	/**
	 * POST /register onboards with the initial access token; PUT /register/{client_id} rotates the
	 * secret or key with the registration access token.
	 */
	private Object register(Request request, List<String> path) {
		boolean onboarding = path.size() == 1 && request.method.equals("POST");
		if (!onboarding && !(path.size() == 2 && request.method.equals("PUT"))) {
			throw new Failure(404, "not_found", "No such resource: " + request.method + " " + path);
		}
		AgentState state = agents.get(server.checkBearer(request).getSubject());
		String token = request.header("Authorization").substring(7).trim();
		if (state == null || !token.equals(onboarding ? state.initialAccessToken : state.registrationAccessToken)
				|| !onboarding && !path.get(1).equals(state.agent.get("id").asText())) {
			throw new Failure(401, "invalid_token", "The token does not authorize this registration");
		}
		String id = state.agent.get("id").asText();
		ObjectNode reply = StandInServer.JSON.createObjectNode().put("client_id", id);
		if (state.agent.get("securityProfile").asText().equals("RSA_3072")) {
			state.key = publicKey(request.json().path("jwks").path("keys").path(0));
		} else {
			byte[] secret = new byte[32];
			RANDOM.nextBytes(secret);
			state.secret = Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
			reply.put("client_secret", state.secret);
		}
		if (onboarding) {
			state.registrationAccessToken = mint(request, state);
			state.boardingStatus = "ONBOARDED";
			request.status = 201;
		}
		return reply.put("registration_access_token", state.registrationAccessToken).put("registration_client_uri",
				server.baseUrl(request.region) + BASE_PATH + "/register/" + id);
	}

	/**
	 * A token of the agent's tenant whose subject is the agent: its initial, registration or
	 * access token.
	 */
	private String mint(Request request, AgentState state) {
		return server.sign(server.newToken(request.region, state.tenant, state.tenant)
				.withSubject(state.agent.get("id").asText()));
	}

	private static RSAPublicKey publicKey(JsonNode jwk) {
		try {
			return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
					new BigInteger(1, Base64.getUrlDecoder().decode(jwk.path("n").asText())),
					new BigInteger(1, Base64.getUrlDecoder().decode(jwk.path("e").asText()))));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new Failure(400, "invalid_request", "A JWK set with one RSA key is required");
		}
	}

	/**
	 * The agent's token: a client assertion signed with its secret (HS256) or key (RS256), issued
	 * by the agent and not expired.
	 */
	private Object agentToken(Request request) {
		Map<String, String> form = request.form();
		if (!"client_credentials".equals(form.get("grant_type"))
				|| !form.getOrDefault("client_assertion_type", "").endsWith("jwt-bearer")) {
			throw new Failure(400, "invalid_request", "grant_type or client_assertion_type is not supported");
		}
		String assertion = form.getOrDefault("client_assertion", "");
		try {
			DecodedJWT decoded = JWT.decode(assertion);
			AgentState state = decoded.getIssuer() == null ? null : agents.get(decoded.getIssuer());
			Algorithm algorithm = null;
			if (state != null && decoded.getAlgorithm().equals("HS256") && state.secret != null) {
				algorithm = Algorithm.HMAC256(state.secret);
			} else if (state != null && decoded.getAlgorithm().equals("RS256") && state.key != null) {
				algorithm = Algorithm.RSA256(state.key, null);
			}
			if (algorithm == null) {
				throw new Failure(401, "invalid_client", "The agent is unknown or not onboarded");
			}
			JWT.require(algorithm).withIssuer(state.agent.get("id").asText()).build().verify(assertion);
			if (state.onlineSince == null) {
				state.onlineSince = Instant.now().toString();
			}
			String token = mint(request, state);
			// expires_in here is the expiry instant in epoch milliseconds, taken from
			// getExpiresAt().getTime(). This differs from OAuth 2.0, which defines expires_in as
			// the token's remaining lifetime in seconds.
			return StandInServer.JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer")
					.put("expires_in", JWT.decode(token).getExpiresAt().getTime());
		} catch (JWTVerificationException | IOException e) {
			throw new Failure(401, "invalid_client", "The client assertion is invalid: " + e.getMessage());
		}
	}

	private Object tokenKey() {
		RSAPublicKey key = server.publicKey;
		return StandInServer.JSON.createObjectNode().put("kty", "RSA").put("alg", "RS256")
				.put("value", "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded())
						+ "\n-----END PUBLIC KEY-----")
				.put("e", base64Url(key.getPublicExponent())).put("n", base64Url(key.getModulus()));
	}

	private static String base64Url(BigInteger value) {
		byte[] bytes = value.toByteArray();
		int start = bytes[0] == 0 ? 1 : 0;
		return Base64.getUrlEncoder().withoutPadding()
				.encodeToString(Arrays.copyOfRange(bytes, start, bytes.length));
	}

	private Object updateDataSourceConfiguration(Request request, AgentState state) {
		checkIfMatch(request, state.dataSourceConfiguration);
		JsonNode body = request.json();
		ObjectNode configuration = StandInServer.JSON.createObjectNode()
				.put("id", state.agent.get("id").asText())
				.put("eTag", state.dataSourceConfiguration.get("eTag").asInt() + 1)
				.put("configurationId", body.path("configurationId").asText(null));
		configuration.set("dataSources", body.path("dataSources").isArray() ? body.get("dataSources")
				: StandInServer.JSON.createArrayNode());
		state.dataSourceConfiguration = configuration;
		return configuration;
	}
}
