/*
 * Mutable request body for creating an agent; each field has a setter, and securityProfile also
 * has a fluent method that returns this so it can be chained right after construction.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * Body of the request that creates an agent.
 */
public class AgentInput implements Serializable {

  private static final long serialVersionUID = 1L;

  private String entityId;
  private String name;
  private Agent.SecurityProfileEnum securityProfile;

  /**
   * Sets the security profile and returns this input.
   */
  public AgentInput securityProfile(Agent.SecurityProfileEnum securityProfile) {
    // This and setSecurityProfile write the same field, so whichever is called last wins.
    this.securityProfile = securityProfile;
    return this;
  }

  public String getEntityId() {
    return entityId;
  }

  public void setEntityId(String entityId) {
    this.entityId = entityId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Agent.SecurityProfileEnum getSecurityProfile() {
    return securityProfile;
  }

  public void setSecurityProfile(Agent.SecurityProfileEnum securityProfile) {
    this.securityProfile = securityProfile;
  }
}
