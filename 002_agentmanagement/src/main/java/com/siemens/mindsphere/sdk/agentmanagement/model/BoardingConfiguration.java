/*
 * Read-only onboarding data deserialized in two levels: the outer object holds the expiry text and
 * a nested Content holding the initial access token, base URL, client id, tenant and credential
 * profiles. The test takes the token from Content and passes it to the registration client to
 * onboard the agent.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;
import java.util.List;

/**
 * What an agent needs to onboard: its initial access token and where to use it.
 */
public class BoardingConfiguration implements Serializable {

  private static final long serialVersionUID = 1L;

  private Content content;
  private String expiration;

  public Content getContent() {
    return content;
  }

  /**
   * @return when the initial access token expires
   */
  public String getExpiration() {
    return expiration;
  }

  /**
   * The content of a boarding configuration.
   */
  public static class Content implements Serializable {

    private static final long serialVersionUID = 1L;

    private String baseUrl;
    private String iat;
    private List<String> clientCredentialProfile;
    private String clientId;
    private String tenant;

    public String getBaseUrl() {
      return baseUrl;
    }

    /**
     * @return the initial access token
     */
    public String getIat() {
      return iat;
    }

    /**
     * Names of the credential profiles; for an RSA agent the test expects the single entry
     * RSA_3072.
     */
    public List<String> getClientCredentialProfile() {
      return clientCredentialProfile;
    }

    /**
     * @return the client id, which is the agent's id
     */
    public String getClientId() {
      return clientId;
    }

    public String getTenant() {
      return tenant;
    }
  }
}
