/*
 * Converts the body of an error reply into an ErrorObject, tolerating bodies that are null, empty
 * or not JSON, so the caller always gets an object to read.
 */
package com.siemens.mindsphere.sdk.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.siemens.mindsphere.sdk.core.constants.ErrorConstants;

import java.io.IOException;

/**
 * Helpers shared by the clients.
 */
public class CommonUtil {

	/**
	 * Shared by all calls and used only to read trees.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private CommonUtil() {
	}

	/**
	 * Reads an error reply. The code comes from "error", the message from "message" or else from
	 * "error_description", and the logref from "logref".
	 * 
	 * @param body
	 *            the body of the error reply
	 * @return the error; for a body that is not a JSON object, its message is
	 *         {@link ErrorConstants#ERROR_PARSING_API_RESPONSE} followed by the body
	 */
	public static ErrorObject parseException(String body) {
		JsonNode node = null;
		try {
			// A parse failure is swallowed; the fallback below reports the raw body instead.
			node = body == null ? null : OBJECT_MAPPER.readTree(body);
		} catch (IOException e) {
			node = null;
		}
		if (node == null || !node.isObject()) {
			return new ErrorObject(null, ErrorConstants.ERROR_PARSING_API_RESPONSE + body, null);
		}
		// message wins when present and not null; otherwise error_description, or null when
		// neither exists. Example: {"error":"invalid_client","error_description":"Bad client
		// credentials"} gives code invalid_client, that message and a null logref.
		String message = node.hasNonNull(ErrorConstants.ERROR_MESSAGE)
				? node.get(ErrorConstants.ERROR_MESSAGE).asText()
				: node.path(ErrorConstants.ERROR_DESCRITPION).asText(null);
		return new ErrorObject(node.path(ErrorConstants.ERROR_KEY).asText(null), message,
				node.path(ErrorConstants.LOGREF).asText(null));
	}
}
