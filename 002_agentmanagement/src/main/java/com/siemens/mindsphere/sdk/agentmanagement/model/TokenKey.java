/*
 * Read-only key description filled by deserialization; besides the key material in value, e and n,
 * it names the key type in kty and the signing algorithm in alg.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * The public key that agent access tokens are signed with: as PEM in value, and as exponent e and
 * modulus n, base64url encoded.
 */
public class TokenKey implements Serializable {

  private static final long serialVersionUID = 1L;

  private String kty;
  private String alg;
  private String value;
  private String e;
  private String n;

  public String getKty() {
    return kty;
  }

  public String getAlg() {
    return alg;
  }

  public String getValue() {
    return value;
  }

  public String getE() {
    return e;
  }

  public String getN() {
    return n;
  }
}
