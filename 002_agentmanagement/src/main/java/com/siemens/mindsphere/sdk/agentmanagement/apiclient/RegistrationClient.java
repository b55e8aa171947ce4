package com.siemens.mindsphere.sdk.agentmanagement.apiclient;

import com.siemens.mindsphere.sdk.agentmanagement.model.ClientIdentifier;
import com.siemens.mindsphere.sdk.agentmanagement.model.Keys;
import com.siemens.mindsphere.sdk.agentmanagement.model.RotationKeys;
import com.siemens.mindsphere.sdk.agentmanagement.model.SharedSecretRotationKey;
import com.siemens.mindsphere.sdk.core.ApiInvoker;
import com.siemens.mindsphere.sdk.core.CoreCustomizationKeys;
import com.siemens.mindsphere.sdk.core.InvokerConfig;
import com.siemens.mindsphere.sdk.core.MindsphereAPIClient;
import com.siemens.mindsphere.sdk.core.MindsphereCredentials;
import com.siemens.mindsphere.sdk.core.RestClientConfig;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Client providing API's for the agent registration service.
 *
 */
public class RegistrationClient extends MindsphereAPIClient {

  /**
   * Every request path is built by appending to this prefix, so changing it moves all three
   * endpoints together. It repeats AgentManagementConstants.BASE_PATH_AGENTS_CLIENT as a separate
   * literal, so changing one does not change the other.
   */
  private String basePath = "/api/agentmanagement/v3";

  private static final Logger LOGGER = LoggerFactory.getLogger(RegistrationClient.class);

  /**
   * Each client owns its own invoker. It is used both to pick the Accept and Content-Type values
   * and to send every request.
   */
  private ApiInvoker apiClient = new ApiInvoker();
  /**
   * Builder subclass whose build() returns a RegistrationClient, so the inherited builder settings
   * end up in this client.
   */
  public static class ClientBuilder extends Builder<ClientBuilder> {

    @Override
    public RegistrationClient build() {
      return new RegistrationClient(this);
    }
  }

  /**
   * Construct client by using ClientBuilder.
   *
   * @param builder {@link Builder}
   */

  public RegistrationClient(ClientBuilder builder) {
    super(builder);
  }

  /**
   * Create instance of ClientBuilder.
   *
   * @return clientBuilder {@link Builder}
   */

  public static ClientBuilder builder() {
    return new ClientBuilder();
  }

  /**
   * This operation is used to to rotate or request new keys when using asymmetric RSA keys in
   * domain based authorization. Update keys by client_id or when token gets invalid for an already
   * boarded agent.
   *
   * @param registrationAccessToken Registration Access Token of the agent.
   * @param clientId unique identifier of the agent.
   * @param keys Public keys in JWK format for asymmetric crypto.
   * @return clientIdentifier {@link ClientIdentifier}
   * @throws MindsphereException if client throws an exception.
   */
  public ClientIdentifier rotateKeysForRSA(String registrationAccessToken, String clientId, RotationKeys keys)
      throws MindsphereException {
    LOGGER.info("RegisterClient.rotateKeysForRSA() invoked.");
    // verify the required parameter 'authorization' is set

    if (registrationAccessToken == null) {
      throw new MindsphereClientException(
          "The required parameter 'authorization' is missing, when calling  rotateKeys",
          HttpStatus.BAD_REQUEST);
    }

    // verify the required parameter 'clientId' is set

    if (clientId == null) {
      throw new MindsphereClientException(
          "The required parameter 'clientId' is missing, when calling  rotateKeys",
          HttpStatus.BAD_REQUEST);
    }

    // verify the required parameter 'keys' is set

    if (keys == null) {
      throw new MindsphereClientException(
          "The required parameter 'keys' is missing, when calling  rotateKeys",
          HttpStatus.BAD_REQUEST);
    }

    // The prefix is added only when neither spelling appears anywhere in the token. The check is
    // case-sensitive and is not limited to the start, so "abc" becomes "Bearer abc" while "Bearer
    // abc" is left unchanged.
    if(!registrationAccessToken.contains("bearer") && !registrationAccessToken.contains("Bearer")){
      registrationAccessToken = "Bearer "+ registrationAccessToken;
    }

    // The caller's RotationKeys object is sent as the JSON body as it is.
    Object postBody = keys;

    // create path and map variables
    final Map<String, Object> uriVariables = new HashMap<String, Object>();
    // This key must match the {client_id} placeholder in the path template below, or expansion
    // will fail.
    uriVariables.put("client_id", clientId);

    // For clientId "abc" this yields "/api/agentmanagement/v3/register/abc".
    String path =
        UriComponentsBuilder.fromPath(basePath + "/register/{client_id}")
            .buildAndExpand(uriVariables)
            .toUriString();

    // The query, header and form maps stay empty. The token is carried by the credentials built
    // below, not by headerParams.
    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

    HttpHeaders headerParams = new HttpHeaders();

    MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

    // A fresh map is built per call, so this flag reaches only the per-call configuration and
    // never the client's own restClientConfig.
    final Map<CoreCustomizationKeys, Object> map = new EnumMap<>(CoreCustomizationKeys.class);
    map.put(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION, Boolean.TRUE);

    // Requests are authorized with the registration token passed in, not with whatever credentials
    // the client was built with.
    final MindsphereCredentials registrationAccessTokenCred =
        MindsphereCredentials.builder().authorization(registrationAccessToken).build();

    // A new configuration is built on every call. It copies proxy, headers, timeouts and host from
    // the client's settings and adds the flag above.
    RestClientConfig restClientConfig = buildClientConfigWithCustomKeys(map);

    final InvokerConfig config = populateInvokerConfig(restClientConfig, registrationAccessTokenCred);

    final String[] accepts = {"application/json"};
    final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
    final String[] contentTypes = {"application/json"};
    final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

    // The anonymous subclass keeps the generic type at runtime so the response can be read as
    // ClientIdentifier.
    ParameterizedTypeReference<ClientIdentifier> returnType =
        new ParameterizedTypeReference<ClientIdentifier>() {};
    LOGGER.info("RegisterClient.rotateKeysForRSA() --> Proceeding for API Invoker");
    return apiClient.invokeAPI(
            config,
            path,
            HttpMethod.PUT,
            queryParams,
            postBody,
            headerParams,
            formParams,
            accept,
            contentType,
            returnType);

  }

  /**
   * This operation is used to rotate or request new keys when using a shared secret in
   * domain based authorization. Update keys by client_id or when token gets invalid for an already
   * boarded agent.
   *
   * @param registrationAccessToken Registration Access Token of the agent.
   * @param clientId unique identifier of the agent.
   * @return clientIdentifier {@link ClientIdentifier}
   * @throws MindsphereException if client throws an exception.
   */
  public ClientIdentifier rotateKeysForSharedSecret(String registrationAccessToken, String clientId)
      throws MindsphereException {
    LOGGER.info("RegisterClient.rotateKeysForSharedSecret() invoked.");
    // verify the required parameter 'authorization' is set

    if (registrationAccessToken == null) {
      throw new MindsphereClientException(
          "The required parameter 'authorization' is missing, when calling  rotateKeys",
          HttpStatus.BAD_REQUEST);
    }

    // verify the required parameter 'clientId' is set

    if (clientId == null) {
      throw new MindsphereClientException(
          "The required parameter 'clientId' is missing, when calling  rotateKeys",
          HttpStatus.BAD_REQUEST);
    }

    if(!registrationAccessToken.contains("bearer") && !registrationAccessToken.contains("Bearer")){
      registrationAccessToken = "Bearer "+ registrationAccessToken;
    }

    // The body for a shared-secret rotation carries only the client id, the same value that is
    // placed in the path.
    SharedSecretRotationKey keys = new SharedSecretRotationKey();
    keys.setClientId(clientId);
    Object postBody = keys;

    // create path and map variables
    final Map<String, Object> uriVariables = new HashMap<String, Object>();
    uriVariables.put("client_id", clientId);

    // For clientId "abc" this yields "/api/agentmanagement/v3/register/abc".
    String path =
        UriComponentsBuilder.fromPath(basePath + "/register/{client_id}")
            .buildAndExpand(uriVariables)
            .toUriString();

    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

    HttpHeaders headerParams = new HttpHeaders();

    MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

    // Same per-call customization as in rotateKeysForRSA, leaving the client's own configuration
    // untouched.
    final Map<CoreCustomizationKeys, Object> map = new EnumMap<>(CoreCustomizationKeys.class);
    map.put(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION, Boolean.TRUE);

    // Requests are authorized with the registration token passed in, not with the client's own
    // credentials.
    final MindsphereCredentials registrationAccessTokenCred =
        MindsphereCredentials.builder().authorization(registrationAccessToken).build();

    RestClientConfig restClientConfig = buildClientConfigWithCustomKeys(map);

    final InvokerConfig config = populateInvokerConfig(restClientConfig, registrationAccessTokenCred);

    final String[] accepts = {"application/json"};
    final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
    final String[] contentTypes = {"application/json"};
    final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

    ParameterizedTypeReference<ClientIdentifier> returnType =
        new ParameterizedTypeReference<ClientIdentifier>() {};
    LOGGER.info("RegisterClient.rotateKeysForSharedSecret() --> Proceeding for API Invoker");
    return apiClient.invokeAPI(
            config,
            path,
            HttpMethod.PUT,
            queryParams,
            postBody,
            headerParams,
            formParams,
            accept,
            contentType,
            returnType);

  }

  /**
   * This method as the name implies onboards an agent with the specified authorization and request body.
   *
   * @param initialAccessToken Initial Access Token provided to you by Mindsphere.
   * @param keys request body sent for onboarding.
   * @return clientIdentifier {@link ClientIdentifier}
   * @throws MindsphereException if client throws an exception.
   */
  public ClientIdentifier onBoardAgent(String initialAccessToken, Object keys) throws MindsphereException {
    // The body is typed Object so callers can send either an RSA key body or the empty
    // shared-secret body. Only null is rejected.
    LOGGER.info("RegisterClient.onBoardAgent() invoked.");
    if (initialAccessToken == null) {
      throw new MindsphereClientException(
          "The required parameter 'authorization' is missing, when calling  onBoardAgent",
          HttpStatus.BAD_REQUEST);
    }

    if (keys == null) {
      throw new MindsphereClientException(
          "The required parameter 'keys' is missing, when calling  onBoardAgent",
          HttpStatus.BAD_REQUEST);
    }

    if(!initialAccessToken.contains("bearer") && !initialAccessToken.contains("Bearer")){
      initialAccessToken = "Bearer "+ initialAccessToken;
    }

    Object postBody = keys;

    // create path

    String path = UriComponentsBuilder.fromPath(basePath + "/register").build().toUriString();

    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

    HttpHeaders headerParams = new HttpHeaders();

    MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

    final String[] accepts = {"application/json"};
    final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
    final String[] contentTypes = {"application/json"};
    final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

    final Map<CoreCustomizationKeys, Object> map = new EnumMap<>(CoreCustomizationKeys.class);
    map.put(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION, Boolean.TRUE);

    // Requests are authorized with the initial access token, not with the client's own
    // credentials.
    final MindsphereCredentials registrationAccessTokenCred =
        MindsphereCredentials.builder().authorization(initialAccessToken).build();

    RestClientConfig restClientConfig = buildClientConfigWithCustomKeys(map);

    final InvokerConfig config = populateInvokerConfig(restClientConfig, registrationAccessTokenCred);

    ParameterizedTypeReference<ClientIdentifier> returnType =
        new ParameterizedTypeReference<ClientIdentifier>() {};
    LOGGER.info("RegisterClient.onBoardAgent() --> Proceeding for API Invoker");
    return apiClient.invokeAPI(
            config,
            path,
            HttpMethod.POST,
            queryParams,
            postBody,
            headerParams,
            formParams,
            accept,
            contentType,
            returnType);

  }

  /**
   * This method onboards an agent with shared secret profile with empty request body.
   * @param initialAccessToken Initial Access Token provided to you by Mindsphere.
   * @return clientIdentifier {@link ClientIdentifier}
   * @throws MindsphereException if client throws an exception.
   */
  public ClientIdentifier onBoardAgentWithSharedSecretProfile(String initialAccessToken) throws MindsphereException {
    // An empty map rather than null, so the keys null check in onBoardAgent passes and the body is
    // sent as an empty JSON object.
    Object postBody = new HashMap<>();
    return onBoardAgent(initialAccessToken,postBody);
  }

  /**
   * This method onboards an agent with Keys request body.
   * @param initialAccessToken Initial Access Token provided to you by Mindsphere.
   * @param rsaPublicKey Public keys in JWK format for asymmetric crypto.
   * @return clientIdentifier {@link ClientIdentifier}
   * @throws MindsphereException if client throws an exception.
   */
  public ClientIdentifier onBoardAgentWithRSAProfile(String initialAccessToken, Keys rsaPublicKey) throws MindsphereException {
    return onBoardAgent(initialAccessToken,rsaPublicKey);
  }

  /**
   * Only the settings listed here are copied. Any customization input already on restClientConfig
   * is replaced by map, and any setting not listed keeps the builder's default.
   */
  private RestClientConfig buildClientConfigWithCustomKeys(Map<CoreCustomizationKeys, Object> map) {
    return RestClientConfig.builder()
            .coreCustomizationInput(map)
            .proxyHost(restClientConfig.getProxyHost())
            .proxyPort(restClientConfig.getProxyPort())
            .proxyUsername(restClientConfig.getProxyUsername())
            .proxyPassword(restClientConfig.getProxyPassword())
            .proxySchema(restClientConfig.getProxySchema())
            .headers(restClientConfig.getHeaders())
            .connectionTimeoutInSeconds(restClientConfig.getConnectionTimeoutInSeconds())
            .socketTimeoutInSeconds(restClientConfig.getSocketTimeoutInSeconds())
            .hostEnvironment(restClientConfig.getHostEnvironment())
            .build();
  }

  /**
   * Every invocation shares the inherited restTemplate; only the configuration and credentials
   * differ per call.
   */
  private InvokerConfig populateInvokerConfig(RestClientConfig config, MindsphereCredentials cred) {
    return new InvokerConfig(config, cred, restTemplate);
  }

}
