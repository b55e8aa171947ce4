/*
 * Wraps one Jwks under the name jwks; the test takes it from JWKUtil.generateJWK().getKeys() and
 * passes the inner Jwks into rotation.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * Body of the onboarding request for the RSA_3072 profile: the agent's public keys.
 */
public class Keys implements Serializable {

  private static final long serialVersionUID = 1L;

  private Jwks jwks;

  public Jwks getJwks() {
    return jwks;
  }

  public void setJwks(Jwks jwks) {
    this.jwks = jwks;
  }
}
