/*
 * Mutable JSON Web Key entry of a Jwks list; besides e and n it carries kid, the key id, and kty,
 * the key type, all as plain strings with no checks.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * A public RSA key as a JSON Web Key: exponent e and modulus n, base64url encoded.
 */
public class Key implements Serializable {

  private static final long serialVersionUID = 1L;

  private String e;
  private String n;
  private String kid;
  private String kty;

  public String getE() {
    return e;
  }

  public void setE(String e) {
    this.e = e;
  }

  public String getN() {
    return n;
  }

  public void setN(String n) {
    this.n = n;
  }

  public String getKid() {
    return kid;
  }

  public void setKid(String kid) {
    this.kid = kid;
  }

  public String getKty() {
    return kty;
  }

  public void setKty(String kty) {
    this.kty = kty;
  }
}
