/*
 * Mutable request body carrying a new name and security profile; either may stay null, as the test
 * leaves the profile unset and sends the body with the agent's current eTag.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * Body of the request that updates an agent.
 */
public class AgentUpdate implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private Agent.SecurityProfileEnum securityProfile;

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
