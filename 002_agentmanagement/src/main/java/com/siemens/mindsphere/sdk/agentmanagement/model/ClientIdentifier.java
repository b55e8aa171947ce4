/*
 * Read-only registration reply filled by Jackson through snake_case names; its registration access
 * token is what the later rotation calls take, and the test expects the client secret to be null
 * after an RSA onboarding.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Reply of the registration service: the agent's client id, its client secret for the shared
 * secret profile, and the token with which its keys are rotated.
 */
public class ClientIdentifier implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * After onboarding this equals the agent's id, as the test asserts.
   */
  @JsonProperty("client_id")
  private String clientId;
  @JsonProperty("client_secret")
  private String clientSecret;
  @JsonProperty("registration_access_token")
  private String registrationAccessToken;
  @JsonProperty("registration_client_uri")
  private String registrationClientUri;

  public String getClientId() {
    return clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public String getRegistrationAccessToken() {
    return registrationAccessToken;
  }

  public String getRegistrationClientUri() {
    return registrationClientUri;
  }
}
