/*
 * Jackson fills both fields from the reply's snake_case names access_token and token_type; the
 * getters only read them, as there are no setters.
 */
package com.siemens.mindsphere.sdk.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the technical token endpoint.
 */
public class TechnicalToken {

	@JsonProperty("access_token")
	private String accessToken;

	@JsonProperty("token_type")
	private String tokenType;

	public String getAccessToken() {
		return accessToken;
	}

	public String getTokenType() {
		return tokenType;
	}
}
