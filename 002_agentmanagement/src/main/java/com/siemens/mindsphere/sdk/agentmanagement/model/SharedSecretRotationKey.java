/*
 * Mutable request body holding only the agent's client id, which Jackson writes under the
 * snake_case name client_id.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Body of the request that rotates a shared secret.
 */
public class SharedSecretRotationKey implements Serializable {

  private static final long serialVersionUID = 1L;

  @JsonProperty("client_id")
  private String clientId;

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }
}
