/*
 * Read-only status string filled only by deserialization; the test sees it change after
 * registration and again after offboarding.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * The boarding status of an agent, such as NOT_ONBOARDED, ONBOARDED or OFFBOARDED.
 */
public class OnboardingStatus implements Serializable {

  private static final long serialVersionUID = 1L;

  private String status;

  public String getStatus() {
    return status;
  }
}
