/*
 * Jackson fills accessToken from the reply's access_token field through the annotation; there is
 * no setter.
 */
package com.siemens.mindsphere.sdk.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the token endpoint for app credentials.
 */
public class AccessTokenResponse {

	@JsonProperty("access_token")
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
