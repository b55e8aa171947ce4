/*
 * Holds constants for agent management: OAuth client-credentials and JWT assertion values, claim
 * keys, the API base path, and numeric limits; the private constructor keeps the class from being
 * instantiated.
 */
package com.siemens.mindsphere.sdk.agentmanagement.constants;

/**
 * Constants class with all the key, value pairs which are used in SDK.
 *
 */
public final class AgentManagementConstants {

  /**
   * "client_credentials" is the standard OAuth 2.0 grant type in which a client authenticates as
   * itself.
   */
  public static final String DEFAULT_GRANT_TYPE = "client_credentials";

  /**
   * Full URN form of the JWT bearer client assertion type; DEFAULT_CLIENT_ASSERTION_TYPE_JWT below
   * holds only its final segment.
   */
  public static final String DEFAULT_CLIENT_ASSERTION_TYPE =
      "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";

  public static final String DEFAULT_CLIENT_ASSERTION_TYPE_JWT = "jwt-bearer";

  public static final String DEFAULT_SCHEMA = "urn:siemens:mindsphere:v1";

  public static final String DEFAULT_AUDIENCE = "southgate";

  public static final String CLAIM_TENANT_KEY = "ten";

  public static final String CLAIM_SCHEMAS_KEY = "schemas";

  public static final String ALGORITHM_SHARED_SECRET = "secret";

  public static final String MC_LIB_ASSET_TYPE_PARENT_ID = "90be0f5befe349438bca77e4ca9691db";

  public static final String MC_LIB_ASSET_TYPE = "core.mclib";

  public static final String IS_ACTIVE_CLAIM_KEY = "isActive";

  public static final String ALGORITHM_CLAIM_KEY = "alg";

  public static final String BEARER_STRING = "Bearer";

  public static final String AUDIENCE_CLAIM_KEY = "aud";

  public static final String AGENT_ID_CLAIM_KEY = "agentId";

  public static final String DEFAULT_PROFILE = "SHARED_SECRET";

  public static final int MAX_RETRY = 3;

  public static final int MAX_NAME_LENGTH = 128;

  public static final int THOUSAND_KEY = 1000;

  public static final int TWO_KB_KEY = 2048;
  public static final int SIXTY_KEY = 60;

  public static final int THIRTY_KEY = 30;

  public static final String HTTP_SUCCESS_CODES = "2";

  public static final long WAIT_TIME_BEFORE_BOARDING_CONFIGURATION = 200L;

  public static final String APPLICATION_JSON_CONTENT_TYPE = "application/json";

  /**
   * Form parameter names of an OAuth token request, matched with the grant and assertion type
   * values above.
   */
  public static final String GRANT_TYPE_KEY = "grant_type";

  public static final String CLIENT_ASSERION_KEY = "client_assertion";

  public static final String CLIENT_ASSERTION_TYPE_KEY = "client_assertion_type";

  /**
   * Same value as the basePath field in RegistrationClient, so a version change must update both.
   */
  public static final String BASE_PATH_AGENTS_CLIENT = "/api/agentmanagement/v3";

  /**
   * {id} is a URI template variable that has to be expanded before the path is used.
   */
  public static final String PATH_GET_AGENTS = "/agents/{id}";

  public static final int MINIMUM_TOKEN_LENGTH = 7;

  public static final int TOKEN_PREFIX_MAX_LENGTH = 6;

  private AgentManagementConstants() {
    // Constants Class
  }
}
