/*
 * Mutable named group of data points; the setter stores the given list itself, so a caller that
 * later changes that list changes this source too.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;
import java.util.List;

/**
 * A data source of an agent and its data points.
 */
public class DataSource implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private List<DataPoint> dataPoints;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<DataPoint> getDataPoints() {
    return dataPoints;
  }

  public void setDataPoints(List<DataPoint> dataPoints) {
    this.dataPoints = dataPoints;
  }
}
