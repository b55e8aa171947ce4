/*
 * Mutable result holder whose fields are written one at a time through the setters and read
 * afterwards: the agent's id, name and eTag, the public key set for RSA, the access token and its
 * formatted expiry, the registration values needed for rotation, and the tenant and secret. Which
 * fields are set depends on the profile: the test expects a JWK public key for RSA_3072, and reads
 * the client secret of a shared secret result to obtain a new token later.
 */
package com.siemens.mindsphere.sdk.agentmanagement.model;

import java.io.Serializable;

/**
 * What AgentsDefaultSettingClient created or obtained for an agent: the agent, its credentials
 * and its access token.
 */
public class CreatedObjects implements Serializable {

  private static final long serialVersionUID = 1L;

  private String agentId;
  private String agentName;
  private String agentEtag;
  /**
   * Public key set sent at RSA onboarding; the test expects it to be non-null for RSA_3072
   * results.
   */
  private Keys jwkPublicKey;
  private String accessToken;
  /**
   * Kept as formatted text rather than the millisecond instant that AccessToken carries, so parse
   * it before comparing times.
   */
  private String accessTokenExpiry;
  private String registrationClientUri;
  /**
   * The registration access token is what the rotation calls of RegistrationClient take, together
   * with the agent id.
   */
  private String registrationAccessToken;
  private Agent.SecurityProfileEnum securityProfile;
  /**
   * Passed again, with the agent id and the client secret, when a fresh token is requested after
   * onboarding.
   */
  private String tenant;
  private String clientSecret;
  private String assetId;

  public String getAgentId() {
    return agentId;
  }

  public void setAgentId(String agentId) {
    this.agentId = agentId;
  }

  public String getAgentName() {
    return agentName;
  }

  public void setAgentName(String agentName) {
    this.agentName = agentName;
  }

  public String getAgentEtag() {
    return agentEtag;
  }

  public void setAgentEtag(String agentEtag) {
    this.agentEtag = agentEtag;
  }

  public Keys getJwkPublicKey() {
    return jwkPublicKey;
  }

  public void setJwkPublicKey(Keys jwkPublicKey) {
    this.jwkPublicKey = jwkPublicKey;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * @return the expiry of the access token, as "yyyy MM dd HH:mm:ss" in the default time zone
   */
  public String getAccessTokenExpiry() {
    return accessTokenExpiry;
  }

  public void setAccessTokenExpiry(String accessTokenExpiry) {
    this.accessTokenExpiry = accessTokenExpiry;
  }

  public String getRegistrationClientUri() {
    return registrationClientUri;
  }

  public void setRegistrationClientUri(String registrationClientUri) {
    this.registrationClientUri = registrationClientUri;
  }

  public String getRegistrationAccessToken() {
    return registrationAccessToken;
  }

  public void setRegistrationAccessToken(String registrationAccessToken) {
    this.registrationAccessToken = registrationAccessToken;
  }

  public Agent.SecurityProfileEnum getSecurityProfile() {
    return securityProfile;
  }

  public void setSecurityProfile(Agent.SecurityProfileEnum securityProfile) {
    this.securityProfile = securityProfile;
  }

  public String getTenant() {
    return tenant;
  }

  public void setTenant(String tenant) {
    this.tenant = tenant;
  }

  /**
   * @return the key that signed the client assertion: the client secret, or the RSA private key
   *         as text
   */
  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  /**
   * @return the entity id of the agent
   */
  public String getAssetId() {
    return assetId;
  }

  public void setAssetId(String assetId) {
    this.assetId = assetId;
  }
}
