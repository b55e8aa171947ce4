/*
 * Mutable request body for creating or updating an agent's data source configuration, and base
 * class of the reply form. The test reuses one instance, changing only configurationId between
 * create and update.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the request that writes an agent's data source configuration.
 */
public class DataSourceConfigurationInput implements Serializable {

  private static final long serialVersionUID = 1L;

  private String configurationId;
  private List<DataSource> dataSources;

  public String getConfigurationId() {
    return configurationId;
  }

  public void setConfigurationId(String configurationId) {
    this.configurationId = configurationId;
  }

  public List<DataSource> getDataSources() {
    return dataSources;
  }

  public void setDataSources(List<DataSource> dataSources) {
    this.dataSources = dataSources;
  }
}
