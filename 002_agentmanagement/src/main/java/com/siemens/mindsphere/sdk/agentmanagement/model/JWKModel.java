/*
 * Holds a generated RSA key pair beside the same public key as a Keys body, so one object can feed
 * onboarding through getKeys and assertion signing through getPrivateKey; unlike the other models
 * it is not Serializable.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * An RSA key pair together with its public key as a JSON Web Key set.
 */
public class JWKModel {

  private Keys keys;
  private RSAPrivateKey privateKey;
  private RSAPublicKey publicKey;

  public Keys getKeys() {
    return keys;
  }

  public void setKeys(Keys keys) {
    this.keys = keys;
  }

  public RSAPrivateKey getPrivateKey() {
    return privateKey;
  }

  public void setPrivateKey(RSAPrivateKey privateKey) {
    this.privateKey = privateKey;
  }

  public RSAPublicKey getPublicKey() {
    return publicKey;
  }

  public void setPublicKey(RSAPublicKey publicKey) {
    this.publicKey = publicKey;
  }
}
