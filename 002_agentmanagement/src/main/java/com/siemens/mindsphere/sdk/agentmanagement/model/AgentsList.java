/*
 * One deserialized page of agents plus its paging counters; the boxed types stay null when the
 * reply omits a field, so check them before unboxing.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of agents.
 */
public class AgentsList implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<Agent> content;
  private Integer number;
  private Integer size;
  private Long totalElements;
  private Integer totalPages;

  /**
   * @return the agents of this page
   */
  public List<Agent> getContent() {
    return content;
  }

  /**
   * @return the number of this page, from 0
   */
  public Integer getNumber() {
    return number;
  }

  /**
   * @return the page size asked for
   */
  public Integer getSize() {
    return size;
  }

  /**
   * Total number of agents over all pages, typed Long unlike the Integer page counters.
   */
  public Long getTotalElements() {
    return totalElements;
  }

  public Integer getTotalPages() {
    return totalPages;
  }
}
