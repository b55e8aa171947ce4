/*
 * Read-only reply filled by deserialization; isOnline is boxed and may be null, and the test sees
 * it become true once the agent gets a token.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * Whether an agent is online, and since when.
 */
public class OnlineStatus implements Serializable {

  private static final long serialVersionUID = 1L;

  private Boolean isOnline;
  private String since;

  public Boolean getIsOnline() {
    return isOnline;
  }

  public String getSince() {
    return since;
  }
}
