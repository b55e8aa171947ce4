/*
 * Reply form of a data source configuration: the body fields come from
 * DataSourceConfigurationInput, and the added id and eTag are read-only. The test sees eTag go
 * from 0 to 1 once a configuration is created.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An agent's data source configuration as the service returns it, with its id and version.
 */
public class DataSourceConfiguration extends DataSourceConfigurationInput {

  private static final long serialVersionUID = 1L;

  private String id;
  /**
   * The version of the configuration; If-Match of an update must name it.
   */
  @JsonProperty("eTag")
  private String eTag;

  public String getId() {
    return id;
  }

  @JsonProperty("eTag")
  public String getETag() {
    return eTag;
  }
}
