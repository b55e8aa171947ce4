/*
 * Read-only view of an agent as Jackson deserializes it; the nested enum is also used by
 * AgentInput, AgentUpdate and CreatedObjects, so adding a profile changes what all of them accept.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An agent as the agent management service returns it.
 */
public class Agent implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The security profile with which an agent authenticates.
   */
  public enum SecurityProfileEnum {
    SHARED_SECRET, RSA_3072
  }

  private String id;
  private String name;
  private String entityId;
  private SecurityProfileEnum securityProfile;
  /**
   * The version of the agent; If-Match of an update or delete must name it.
   */
  @JsonProperty("eTag")
  private String eTag;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getEntityId() {
    return entityId;
  }

  public SecurityProfileEnum getSecurityProfile() {
    return securityProfile;
  }

  /**
   * The annotation keeps the JSON name eTag; without it Jackson would derive the property name
   * etag from the getter name getETag.
   */
  @JsonProperty("eTag")
  public String getETag() {
    return eTag;
  }
}
