/*
 * Mutable description of one measured value, nested in a DataSource list inside a
 * DataSourceConfigurationInput; all four fields are free text, so nothing here checks the type or
 * unit strings.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * A data point of a data source: its id, name, type (such as DOUBLE) and unit.
 */
public class DataPoint implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;
  private String name;
  /**
   * Type name kept as a string, not an enum.
   */
  private String type;
  private String unit;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }
}
