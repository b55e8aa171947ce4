package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * 
 * Rotation Keys response
 * 
 *
 */
public class RotationKeys implements Serializable {

  private static final long serialVersionUID = 1L;
  private Jwks jwks;
  /**
   * The field keeps its snake_case name, so the accessors are named getClient_id and setClient_id.
   */
  private String client_id;

  /**
   * @return the jwks
   */
  public Jwks getJwks() {
    return jwks;
  }

  /**
   * @param jwks the jwks to set
   */
  public void setJwks(Jwks jwks) {
    this.jwks = jwks;
  }

  /**
   * @return the client_id
   */
  public String getClient_id() {
    return client_id;
  }

  /**
   * @param client_id the client_id to set
   */
  public void setClient_id(String client_id) {
    this.client_id = client_id;
  }
}
