/*
 * Mutable wrapper whose single list holds the JSON Web Keys; Keys nests it for onboarding, and the
 * test passes it into key rotation.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;
import java.util.List;

/**
 * A JSON Web Key set.
 */
public class Jwks implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<Key> keys;

  public List<Key> getKeys() {
    return keys;
  }

  public void setKeys(List<Key> keys) {
    this.keys = keys;
  }
}
