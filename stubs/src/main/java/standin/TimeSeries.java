/*
 * Stand-in of the cloud's time series service, for the SDK's tests and example only: the records
 * of each entity and property set, kept in memory in time order. It uses no SDK class.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import standin.StandInServer.Failure;
import standin.StandInServer.Request;

/**
 * Serves /api/iottimeseries/v3/timeseries/{entity}/{propertysetname}: PUT writes records (one with
 * a stored _time replaces it), GET reads those after from and up to to, DELETE removes those from
 * from up to before to.
 */
class TimeSeries {

	private static final int MAX_LIMIT = 2000;

	private final StandInServer server;
	private final Map<String, TreeMap<Instant, ObjectNode>> series = new HashMap<>();

	TimeSeries(StandInServer server) {
		this.server = server;
	}

	synchronized Object route(Request request, List<String> path) {
		server.checkBearer(request);
		if (path.size() != 3 || !path.get(0).equals("timeseries")) {
			throw new Failure(404, "not_found", "No such resource: " + request.method + " " + path);
		}
		// Records are keyed by entity and property set alone, not by the caller's tenant, so every
		// token shares them, unlike the platform, which keeps each tenant's data apart.
		TreeMap<Instant, ObjectNode> records = series.computeIfAbsent(path.get(1) + "/" + path.get(2),
				key -> new TreeMap<>());
		switch (request.method) {
		case "PUT":
			JsonNode body = request.json();
			if (!body.isArray()) {
				throw new Failure(400, "invalid_request", "The body must be an array of records");
			}
			for (JsonNode record : body) {
				if (!record.isObject()) {
					throw new Failure(400, "invalid_request", "A record must be an object");
				}
				// Records are stored as sent: their properties are never checked against a
				// property set definition, as the platform's service does.
				records.put(time(record.path("_time").asText(null), "_time"), (ObjectNode) record);
			}
			return null;
		case "GET":
			return read(request, records);
		case "DELETE":
			range(records, request.query.get("from"), true, request.query.get("to"), false, true).clear();
			return null;
		default:
			throw new Failure(405, "method_not_allowed", request.method + " is not supported");
		}
	}

	private static ArrayNode read(Request request, TreeMap<Instant, ObjectNode> records) {
		int limit = Math.min(MAX_LIMIT, Integer.parseInt(request.query.getOrDefault("limit", "" + MAX_LIMIT)));
		String select = request.query.get("select");
		ArrayNode reply = StandInServer.JSON.createArrayNode();
		for (ObjectNode record : range(records, request.query.get("from"), false, request.query.get("to"), true,
				false).values()) {
			if (reply.size() == limit) {
				break;
			}
			if (select == null) {
				reply.add(record);
				continue;
			}
			ObjectNode selected = reply.addObject().set("_time", record.get("_time"));
			for (String name : select.split(",")) {
				if (record.has(name.trim())) {
					selected.set(name.trim(), record.get(name.trim()));
				}
			}
		}
		return reply;
	}

	private static NavigableMap<Instant, ObjectNode> range(TreeMap<Instant, ObjectNode> records, String from,
			boolean fromInclusive, String to, boolean toInclusive, boolean required) {
		if (required && (from == null || to == null)) {
			throw new Failure(400, "invalid_request", "from and to are required");
		}
		NavigableMap<Instant, ObjectNode> range = records;
		if (from != null) {
			range = range.tailMap(time(from, "from"), fromInclusive);
		}
		return to == null ? range : range.headMap(time(to, "to"), toInclusive);
	}

	private static Instant time(String value, String name) {
		try {
			return Instant.parse(value);
		} catch (DateTimeParseException | NullPointerException e) {
			throw new Failure(400, "invalid_request", name + " must be an ISO 8601 time: " + value);
		}
	}
}
