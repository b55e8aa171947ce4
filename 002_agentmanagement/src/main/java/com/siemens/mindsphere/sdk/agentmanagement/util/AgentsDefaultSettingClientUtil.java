/*
 * Merges the results of an agent onboarding run into one CreatedObjects value: the created agent,
 * the generated key material, the access token and the client registration data. Any of these
 * sources may be null, and then its fields are simply left unset. Profile, tenant and secret are
 * copied as given.
 */
package com.siemens.mindsphere.sdk.agentmanagement.util;

import com.siemens.mindsphere.sdk.agentmanagement.model.AccessToken;
import com.siemens.mindsphere.sdk.agentmanagement.model.Agent;
import com.siemens.mindsphere.sdk.agentmanagement.model.ClientIdentifier;
import com.siemens.mindsphere.sdk.agentmanagement.model.CreatedObjects;
import com.siemens.mindsphere.sdk.agentmanagement.model.JWKModel;

public class AgentsDefaultSettingClientUtil {

  /** Provide default private constructor */
  private AgentsDefaultSettingClientUtil() {

  }

  /**
   * Method populateCreatedObjects.
   *
   * @param createdAgent Agent
   * @param profile SecurityProfileEnum
   * @param tenant String
   * @param clientSecret String
   * @param jwkModel JWKModel
   * @param clientIdentifier ClientIdentifier
   * @param accessToken AccessToken
   * @return CreatedObjects
   */
  public static CreatedObjects populateCreatedObjects(Agent createdAgent, Agent.SecurityProfileEnum profile,
      String tenant, String clientSecret, JWKModel jwkModel, ClientIdentifier clientIdentifier,
      AccessToken accessToken) {

    CreatedObjects response = new CreatedObjects();

    if (createdAgent != null) {
      response.setAgentId(createdAgent.getId());
      response.setAgentName(createdAgent.getName());
      response.setAgentEtag(createdAgent.getETag());
    }

    if (jwkModel != null) {
      response.setJwkPublicKey(jwkModel.getKeys());
    }

    // The token expiry is stored as a formatted date string, produced by
    // JWTTokenUtil.convertTimeInLongToDate, rather than as a number.
    if (accessToken != null) {
      response.setAccessToken(accessToken.getAccessToken());
      response.setAccessTokenExpiry(JWTTokenUtil.convertTimeInLongToDate(accessToken.getExpiresIn()));
    }

    if (clientIdentifier != null) {
      response.setRegistrationClientUri(clientIdentifier.getRegistrationClientUri());
      response.setRegistrationAccessToken(clientIdentifier.getRegistrationAccessToken());
    }
    // These three fields are set unconditionally, so a null argument becomes a null field.
    response.setSecurityProfile(profile);
    response.setTenant(tenant);
    response.setClientSecret(clientSecret);

    // The asset id is the agent's entity id. It is read apart from the block above, so a null
    // agent yields a null asset id.
    response.setAssetId(createdAgent != null ? createdAgent.getEntityId() : null);

    return response;
  }
}
