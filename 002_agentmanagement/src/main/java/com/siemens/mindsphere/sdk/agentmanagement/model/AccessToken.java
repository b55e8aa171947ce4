/*
 * Carries a token reply read-only: Jackson fills the private fields through the snake_case names
 * given by @JsonProperty, since there are no setters, and callers read them through the getters.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An agent's access token.
 */
public class AccessToken implements Serializable {

  private static final long serialVersionUID = 1L;

  @JsonProperty("access_token")
  private String accessToken;
  @JsonProperty("token_type")
  private String tokenType;
  /**
   * The expiry instant, in milliseconds since the epoch.
   */
  @JsonProperty("expires_in")
  private long expiresIn;

  public String getAccessToken() {
    return accessToken;
  }

  public String getTokenType() {
    return tokenType;
  }

  public long getExpiresIn() {
    return expiresIn;
  }
}
