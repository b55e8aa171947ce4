/*
 * Resolves the authorization string for outgoing calls from a credentials object, a REST client
 * config and environment variables. getAuthorizationToken tries sources in a fixed order: a cached
 * technical token that is still valid, the credential kind chosen by the selected builder, a
 * caller-supplied authorization header, explicit client id/secret/tenant, and finally environment
 * variables. App credentials become an Identification body that is POSTed to the technical token
 * manager endpoint with a Basic key header. Tenant credentials are completed from the environment
 * and sent to TechnicalTokenService. Newly fetched technical tokens are written back onto the
 * caller's credentials with setTechnicalToken, so a later call with the same object reuses them
 * until validation rejects them.
 */
package com.siemens.mindsphere.sdk.auth;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.siemens.mindsphere.sdk.core.ApiInvoker;
import com.siemens.mindsphere.sdk.core.CoreCustomizationKeys;
import com.siemens.mindsphere.sdk.core.Identification;
import com.siemens.mindsphere.sdk.core.InvokerConfig;
import com.siemens.mindsphere.sdk.core.MindsphereCredentials;
import com.siemens.mindsphere.sdk.core.PropertyUtil;
import com.siemens.mindsphere.sdk.core.RestClientConfig;
import com.siemens.mindsphere.sdk.core.RestClientUtil;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientConfigurationException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereForbiddenAccessException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereServiceException;
import com.siemens.mindsphere.sdk.core.model.AppCredentials;
import com.siemens.mindsphere.sdk.core.model.TenantCredentials;
import com.siemens.mindsphere.sdk.core.model.UserToken;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Utility class capable of generating and validating authorization token.
 */
public class TokenUtility {

    /**
     * Environment variable if given will be taken as HOST_ENVIRONMENT else fallback
     * to eu1;
     */
    public static final String HOST_ENVIRONMENT = getEnvironmentVarValue("HOST_ENVIRONMENT");

    /**
     * Blocks instantiation; every member is static and callers use the class directly.
     */
    private TokenUtility() {
    }

    /**
     * Function to get authorization token for given config and credentials.
     *
     * @param config restclient config
     * @param creds  mindsphere credentials
     * @return authorization token
     * @throws MindsphereException
     */
    public static String getAuthorizationToken(RestClientConfig config, MindsphereCredentials creds) throws MindsphereException {
        String token = null;
        boolean isValid = false;
        /*
         * Validate cached token if not null.
         */
        if (creds != null) {
            // Null unless a technical token is stored and passes full isTokenValid; the cache
            // check ignores the EXCLUDE_JWT_ISSUER_VALIDATION flag in the config.
            token = validateCachedToken(creds);
            /*
             * Based on selected builder validate all possible fields except method
             * parameters : authorization, selectedbuilder inside credentials object
             */

            if (creds.getSelectedBuilder() != null) {
                // Each handled case returns, so the later checks run only when no builder is set
                // or the switch falls to default.
                switch (creds.getSelectedBuilder()) {
                    case APP_CREDENTIAL:
                        if (token != null) {
                            return token;
                        }
                        // A cached token was absent or invalid. populateIdentification inside this
                        // call also writes the resolved key store id and secret back onto the
                        // AppCredentials.
                        token = getTokenWithAppCredentials(creds.getAppCredential(), config);
                        // Cache on the caller's object so the next call returns it through
                        // validateCachedToken without a network round trip.
                        creds.setTechnicalToken(token);
                        return token;
                    case TENANT_CREDENTIAL:
                        if (token != null) {
                            return token;
                        }
                        // Blank tenant fields are filled from MINDSPHERE_* environment variables.
                        // If client id, secret or tenant are still missing, this throws with
                        // PRECONDITION_FAILED.
                        token = getTokenWithTenantCreds(creds.getTenantCredential(), config);
                        creds.setTechnicalToken(token);
                        return token;
                    case USER_TOKEN:
                        // User tokens are validated but never cached. The result is null when the
                        // UserToken carries no authorization string.
                        return validateUserToken(creds.getUserToken(), config);
                    default:
                }
            }
            /*
             * Validate the authorization field present in method parameters
             */
            if (!StringUtils.isEmpty(creds.getAuthorization())) {
                // A caller-supplied header overrides any cached token picked up above.
                token = creds.getAuthorization();
                // Issuer validation is skipped only when the map holds an actual Boolean TRUE for
                // the key. A missing key, Boolean FALSE, or a String "true" all lead to full
                // validation.
                if (config != null && config.getCoreCustomizationInput() != null
                        && config.getCoreCustomizationInput().get(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION) != null
                        && config.getCoreCustomizationInput().get(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION) instanceof Boolean
                        && (Boolean) config.getCoreCustomizationInput().get(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION)) {
                    isValid = AuthorizationUtil.isTokenValidWithoutIssuerValidation(token);
                } else {
                    isValid = AuthorizationUtil.isTokenValid(token);
                }
                if (isValid) {
                    return token;
                } else {
                    // An invalid caller-supplied header fails immediately instead of falling back
                    // to client credentials or the environment.
                    throw new MindsphereForbiddenAccessException("Authorization failed.", HttpStatus.UNAUTHORIZED);
                }
            }
            // Reaching here with a token means the cached token was valid and no builder case
            // matched.
            if (token != null) {
                return token;
            }
            /* Valid client id, secret, tenant available in creds */
            if (!StringUtils.isEmpty(creds.getClientId()) && !StringUtils.isEmpty(creds.getClientSecret())
                    && !StringUtils.isEmpty(creds.getTenant())) {
                // All three fields are present, so the environment is not consulted. Sub-tenant
                // and token type on creds are passed through to TechnicalTokenService unchanged.
                token = fetchTechnicalToken(creds, config);
                creds.setTechnicalToken(token);
                return token;
            }

        }

        /* Fetch credential from environment, validate and fetch token */
        if (getAppCredentialFromEnv() != null) {
            MindsphereCredentials tempCreds = getAppCredentialFromEnv();
            if (tempCreds != null) {
                token = getTokenWithAppCredentials(tempCreds.getAppCredential(), config);
                // With no caller object there is nothing to cache the token on, so every such call
                // fetches a new token.
                if (creds == null) {
                    creds = tempCreds;
                } else {
                    creds.setTechnicalToken(token);
                }
                return token;
            } else {
                return null;
            }
        } else if (getCredentialFromEnv(creds) != null) {
            MindsphereCredentials tempCreds = getCredentialFromEnv(creds);
            token = fetchTechnicalToken(tempCreds, config);
            if (creds == null) {
                creds = tempCreds;
            } else {
                creds.setTechnicalToken(token);
            }
            return token;
        } else {
            throw new MindsphereForbiddenAccessException("Authorization failed.", HttpStatus.UNAUTHORIZED);
        }
    }

    /**
     * Fetches new token from mind sphere credentials.
     *
     * @param credentialFromEnv
     * @param config
     * @return technical token
     * @throws MindsphereException
     */
    private static String fetchTechnicalToken(final MindsphereCredentials credentialFromEnv, RestClientConfig config)
            throws MindsphereException {
        // Builds a service for these credentials that uses the caller's client configuration, such
        // as proxy settings.
        TechnicalTokenService tts = new TechnicalTokenService(credentialFromEnv).withClientConfiguration(config);
        TechnicalToken token = null;
        // The catch order matters. The configuration exception must be caught first, or the
        // generic handler would turn proxy problems into INTERNAL_SERVER_ERROR.
        try {
            token = tts.getToken();
        } catch (MindsphereClientConfigurationException e) {
            throw new MindsphereClientConfigurationException("Http proxy host or proxy port is not present",
                    HttpStatus.PROXY_AUTHENTICATION_REQUIRED, e);
        } catch (Exception e) {
            throw new MindsphereServiceException("Unable to retrieve Technical token successfully.",
                    HttpStatus.INTERNAL_SERVER_ERROR, e);
        }
        if (token != null) {
            // The header value is the token type and the access token joined by one space. For
            // example, type "Bearer" and token "abc" give "Bearer abc".
            return token.getTokenType() + " " + token.getAccessToken();
        } else {
            throw new MindsphereServiceException("Unable to retrieve Technical token successfully.",
                    HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * @param creds
     * @return mindsphere credentials
     * @throws MindsphereForbiddenAccessException
     */
    public static MindsphereCredentials getCredentialFromEnv(MindsphereCredentials creds) throws MindsphereForbiddenAccessException {
        // Client id, secret, tenant and sub-tenant are each resolved in the same order: the
        // top-level field on creds, then the nested tenant credential, then an environment
        // variable. A null creds goes straight to the environment for all four.
        String clientId = null;
        String clientSecret = null;
        String tenant = null;
        String subTenant = null;
        TokenScope tokenType = null;
        // Empty strings on creds count as absent, but an environment value is taken as returned
        // and is only null-checked later.
        if (creds != null && !StringUtils.isEmpty(creds.getClientId())) {
            clientId = creds.getClientId();
        } else if (creds != null && creds.getTenantCredential() != null
                && !StringUtils.isEmpty(creds.getTenantCredential().getClientId())) {
            clientId = creds.getTenantCredential().getClientId();
        } else {
            clientId = getEnvironmentVarValue("MINDSPHERE_CLIENT_ID");
        }
        if (creds != null && !StringUtils.isEmpty(creds.getClientSecret())) {
            clientSecret = creds.getClientSecret();
        } else if (creds != null && creds.getTenantCredential() != null
                && !StringUtils.isEmpty(creds.getTenantCredential().getClientSecret())) {
            clientSecret = creds.getTenantCredential().getClientSecret();
        } else {
            clientSecret = getEnvironmentVarValue("MINDSPHERE_CLIENT_SECRET");
        }
        if (creds != null && !StringUtils.isEmpty(creds.getTenant())) {
            tenant = creds.getTenant();
        } else if (creds != null && creds.getTenantCredential() != null
                && !StringUtils.isEmpty(creds.getTenantCredential().getTenant())) {
            tenant = creds.getTenantCredential().getTenant();
        } else {
            tenant = getEnvironmentVarValue("MINDSPHERE_TENANT");
        }
        if (creds != null && !StringUtils.isEmpty(creds.getSubTenant())) {
            subTenant = creds.getSubTenant();
        } else if (creds != null && creds.getTenantCredential() != null
                && !StringUtils.isEmpty(creds.getTenantCredential().getSubTenant())) {
            subTenant = creds.getTenantCredential().getSubTenant();
        } else {
            subTenant = getEnvironmentVarValue("MINDSPHERE_SUB_TENANT");
        }

        // Token type uses the reverse order: the nested tenant credential wins over the top-level
        // field. It has no environment fallback and may stay null, and a null type never requires
        // a sub-tenant.
        if (creds != null && creds.getTenantCredential() != null
                && creds.getTenantCredential().getTokenType() != null) {
            tokenType = creds.getTenantCredential().getTokenType();
        } else if (creds != null && creds.getTokenType() != null) {
            tokenType = creds.getTokenType();
        }

        // Validation runs before building, so an incomplete set never reaches the builder.
        checkUserSetup(clientId, clientSecret, tenant, subTenant, tokenType);
        return MindsphereCredentials.tenantCredentialsBuilder().clientId(clientId).clientSecret(clientSecret)
                .tenant(tenant).subTenant(subTenant).tokenType(tokenType).build();

    }

    /**
     * Extract environment variable.
     *
     * @param envKey
     * @return environment variable value
     */
    private static String getEnvironmentVarValue(String envKey) {
        // Each call reads the process environment afresh, so repeated lookups within one request
        // see the same value unless the environment changes.
        return System.getenv(envKey);
    }

    /**
     * Basic user setup check for required fields.
     */
    public static void checkUserSetup(String clientId, String clientSecret, String tenant, String subTenant,
                                      TokenScope tokenType) throws MindsphereForbiddenAccessException {
        // The three core fields are checked first, and the message names every missing one. The
        // names are appended with no separator, so a missing id and tenant give "...:
        // MINDSPHERE_CLIENT_IDMINDSPHERE_TENANT".
        if (clientId == null || clientSecret == null || tenant == null) {
            String message = "The required environment variables are not set : ";
            if (clientId == null) {
                message = message.concat("MINDSPHERE_CLIENT_ID");
            }
            if (clientSecret == null) {
                message = message.concat("MINDSPHERE_CLIENT_SECRET");
            }
            if (tenant == null) {
                message = message.concat("MINDSPHERE_TENANT");
            }
            throw new MindsphereForbiddenAccessException(message, HttpStatus.PRECONDITION_FAILED);
        } else if (TokenScope.SUB_TENANT.equals(tokenType) && subTenant == null) {
            String message = "The required environment variables are not set : MINDSPHERE_SUB_TENANT";
            throw new MindsphereForbiddenAccessException(message, HttpStatus.PRECONDITION_FAILED);
        }
    }

    /**
     * Environment specific gateway url based on config, host environment in lower case.
     *
     * @param config rest client config
     * @return gateway url
     */
    public static String getEnvironmentSpecificGateWayUrl(RestClientConfig config) {
        // A null config, null host environment or empty host environment all defer to the
        // process-wide HOST_ENVIRONMENT value.
        if (config == null || config.getHostEnvironment() == null || config.getHostEnvironment().isEmpty()) {
            return getEnvironmentSpecificGateWayUrl();
        }
        String hostEnvironment = config.getHostEnvironment();
        // The URL is the GATEWAY_URL_PRE property, then the lower-cased region, then the
        // GATEWAY_URL_POST property. For example, "EU1" becomes PRE + "eu1" + POST.
        return PropertyUtil.getProperty("GATEWAY_URL_PRE") + hostEnvironment.toLowerCase()
                + PropertyUtil.getProperty("GATEWAY_URL_POST");
    }

    /**
     * Function to get environment specific based URL from environment variable
     *
     * @return Environment specific MindSphere GateWay Url based
     * on the host region in lower case. Fall back to EU1
     */
    private static String getEnvironmentSpecificGateWayUrl() {
        /* Return the environment specific gate way url */
        if (HOST_ENVIRONMENT != null) {
            // HOST_ENVIRONMENT is read once when the class loads, so changing the variable
            // afterwards has no effect here.
            return PropertyUtil.getProperty("GATEWAY_URL_PRE") + HOST_ENVIRONMENT.toLowerCase()
                    + PropertyUtil.getProperty("GATEWAY_URL_POST");
        } else {
            // Falls back to region "eu1" when HOST_ENVIRONMENT is unset.
            return PropertyUtil.getProperty("GATEWAY_URL_PRE") + "eu1"
                    + PropertyUtil.getProperty("GATEWAY_URL_POST");
        }
    }

    /**
     * Function to get Authorization key using app credential
     *
     * @return Authorization key string
     */
    private static String getTokenWithAppCredentials(AppCredentials appCreds, RestClientConfig restClientConfig) throws MindsphereException {

        // This must run before the header is built. It throws BAD_REQUEST for missing fields and
        // stores the resolved key store id and secret on appCreds, so the header below also uses
        // values taken from the environment.
        Object postBody = populateIdentification(appCreds);
        HttpHeaders headerParams = new HttpHeaders();
        // The value is "Basic " plus the Base64 of "clientId:clientSecret" encoded as UTF-8 bytes.
        // For example, "id" and "secret" encode the string "id:secret".
        headerParams.add("X-SPACE-AUTH-KEY", "Basic " + Base64.getEncoder().encodeToString(
                (appCreds.getKeyStoreClientId() + ":" + appCreds.getKeyStoreClientSecret())
                        .getBytes(StandardCharsets.UTF_8)));

        String path = UriComponentsBuilder.fromPath("/api/technicaltokenmanager/v3/oauth/token")
                .buildAndExpand().toUriString();

        List<MediaType> accept = Arrays.asList(MediaType.APPLICATION_JSON);

        MediaType contentType = MediaType.APPLICATION_JSON;
        // The token request gets its own config with EXCLUDE_AUTHORIZATION_HEADER set, so no
        // Authorization header is sent with it. A null config gives one with only that set.
        RestClientConfig restClientConfigCustomized = reConfigureClientConfig(restClientConfig);

        // The template's request factory is built from the customized config, so the caller's
        // proxy and timeout settings apply to the token request.
        RestTemplate restTemplate = new RestTemplate(
                RestClientUtil.getClientHttpRequestFactory(restClientConfigCustomized, Boolean.TRUE));

        InvokerConfig config = new InvokerConfig(restClientConfigCustomized, null, restTemplate);

        ParameterizedTypeReference<AccessTokenResponse> returnType = new ParameterizedTypeReference<AccessTokenResponse>() {
        };

        // POSTs the Identification as JSON with the key header and deserializes the reply into
        // AccessTokenResponse.
        AccessTokenResponse response = new ApiInvoker().invokeAPI(config, path, HttpMethod.POST, null, postBody, headerParams,
                null, accept, contentType, returnType);

        // Only the access token is used; AuthorizationUtil.appendBearer produces the final header
        // value.
        return AuthorizationUtil.appendBearer(response.getAccessToken());
    }

    /**
     * Builds a fresh config whose customization map holds only EXCLUDE_AUTHORIZATION_HEADER.
     * Proxy, headers, timeouts and host environment are copied from the caller, but the caller's
     * other customization entries, such as EXCLUDE_JWT_ISSUER_VALIDATION, are not carried over.
     */
    private static RestClientConfig reConfigureClientConfig(RestClientConfig restClientConfig) {
        EnumMap<CoreCustomizationKeys, Object> map = new EnumMap<>(CoreCustomizationKeys.class);
        map.put(CoreCustomizationKeys.EXCLUDE_AUTHORIZATION_HEADER, Boolean.TRUE);
        if (restClientConfig == null) {
            return RestClientConfig.builder().coreCustomizationInput(map).build();
        }
        return RestClientConfig.builder().coreCustomizationInput(map)
                .proxyHost(restClientConfig.getProxyHost()).proxyPort(restClientConfig.getProxyPort())
                .proxyUsername(restClientConfig.getProxyUsername()).proxyPassword(restClientConfig.getProxyPassword())
                .proxySchema(restClientConfig.getProxySchema()).headers(restClientConfig.getHeaders())
                .connectionTimeoutInSeconds(restClientConfig.getConnectionTimeoutInSeconds())
                .socketTimeoutInSeconds(restClientConfig.getSocketTimeoutInSeconds())
                .hostEnvironment(restClientConfig.getHostEnvironment()).build();
    }

    /**
     * Validates input fields from app credentials or environment and populates them in
     * Identification
     */
    private static Identification populateIdentification(AppCredentials appCreds) throws MindsphereClientException {

        // App name, app version, key store client id and key store secret each come from appCreds
        // when non-empty, otherwise from the matching MDSP_* variable. If neither is present, the
        // method throws BAD_REQUEST and names the missing parameter.
        String clientId = null;
        String clientSecret = null;
        Identification identification = new Identification();
        // The grant type is always CREDENTIALS for this request.
        identification.setGrantType(Identification.GrantTypeEnum.CREDENTIALS);
        if (!StringUtils.isEmpty(appCreds.getAppName())) {
            identification.setAppName(appCreds.getAppName());
        } else if (getEnvironmentVarValue("MDSP_OS_VM_APP_NAME") != null) {
            identification.setAppName(getEnvironmentVarValue("MDSP_OS_VM_APP_NAME"));
        } else {
            throw new MindsphereClientException(
                    "The required parameter 'appName' is unavailable to fetch App credentail token.",
                    HttpStatus.BAD_REQUEST);
        }
        if (!StringUtils.isEmpty(appCreds.getAppVersion())) {
            identification.setAppVersion(appCreds.getAppVersion());
        } else if (getEnvironmentVarValue("MDSP_OS_VM_APP_VERSION") != null) {
            identification.setAppVersion(getEnvironmentVarValue("MDSP_OS_VM_APP_VERSION"));
        } else {
            throw new MindsphereClientException(
                    "The required parameter 'appVersion' is unavailable to fetch App credentail token.",
                    HttpStatus.BAD_REQUEST);
        }
        if (!StringUtils.isEmpty(appCreds.getKeyStoreClientId())) {
            clientId = appCreds.getKeyStoreClientId();
        } else if (getEnvironmentVarValue("MDSP_KEY_STORE_CLIENT_ID") != null) {
            clientId = getEnvironmentVarValue("MDSP_KEY_STORE_CLIENT_ID");
        } else {
            throw new MindsphereClientException(
                    "The required parameter 'keyStoreClientId' is unavailable to fetch App credentail token.",
                    HttpStatus.BAD_REQUEST);
        }
        if (!StringUtils.isEmpty(appCreds.getKeyStoreClientSecret())) {
            clientSecret = appCreds.getKeyStoreClientSecret();
        } else if (getEnvironmentVarValue("MDSP_KEY_STORE_CLIENT_SECRET") != null) {
            clientSecret = getEnvironmentVarValue("MDSP_KEY_STORE_CLIENT_SECRET");
        } else {
            throw new MindsphereClientException(
                    "The required parameter 'keyStoreClientSecret' is unavailable to fetch App credentail token.",
                    HttpStatus.BAD_REQUEST);
        }
        // Claims are read only when appCreds carries an authorization string; otherwise jwt stays
        // null and the claim branches are skipped.
        DecodedJWT jwt = null;
        if (!StringUtils.isEmpty(appCreds.getAuthorization())) {
            jwt = AuthorizationUtil.decodeJWT(appCreds.getAuthorization());
        }
        // The host tenant is taken from the JWT "zid" claim first, then the explicit field
        // (null-checked only), then MDSP_HOST_TENANT.
        if (jwt != null && !jwt.getClaim("zid").isNull()) {
            identification.setHostTenant(jwt.getClaim("zid").asString());
        } else if (appCreds.getHostTenant() != null) {
            identification.setHostTenant(appCreds.getHostTenant());
        } else if (getEnvironmentVarValue("MDSP_HOST_TENANT") != null) {
            identification.setHostTenant(getEnvironmentVarValue("MDSP_HOST_TENANT"));
        } else {
            throw new MindsphereClientException(
                    "The required parameter 'hostTenant' is unavailable to fetch App credentail token.",
                    HttpStatus.BAD_REQUEST);
        }
        // The user tenant follows the same order using the "ten" claim, then the explicit field,
        // then MDSP_USER_TENANT.
        if (jwt != null && !jwt.getClaim("ten").isNull()) {
            identification.setUserTenant(jwt.getClaim("ten").asString());
        } else if (appCreds.getUserTenant() != null) {
            identification.setUserTenant(appCreds.getUserTenant());
        } else if (getEnvironmentVarValue("MDSP_USER_TENANT") != null) {
            identification.setUserTenant(getEnvironmentVarValue("MDSP_USER_TENANT"));
        } else {
            throw new MindsphereClientException(
                    "The required parameter 'userTenant' is unavailable to fetch App credentail token.",
                    HttpStatus.BAD_REQUEST);
        }

        // Writes the resolved values back onto the caller's AppCredentials. The Basic header in
        // getTokenWithAppCredentials depends on this step.
        appCreds.setKeyStoreClientSecret(clientSecret);
        appCreds.setKeyStoreClientId(clientId);

        return identification;
    }

    /**
     * Fetch app credentials from environment/os.
     *
     * @return mindsphere credentials
     */
    private static MindsphereCredentials getAppCredentialFromEnv() {
        String clientId = null;
        String clientSecret = null;
        String appName = null;
        String appVersion = null;
        String userTenant = null;
        String hostTenant = null;
        // All six variables must be set or the method returns null; a partial set never yields app
        // credentials.
        if (getEnvironmentVarValue("MDSP_OS_VM_APP_NAME") != null
                && getEnvironmentVarValue("MDSP_OS_VM_APP_VERSION") != null
                && getEnvironmentVarValue("MDSP_KEY_STORE_CLIENT_ID") != null
                && getEnvironmentVarValue("MDSP_KEY_STORE_CLIENT_SECRET") != null
                && getEnvironmentVarValue("MDSP_HOST_TENANT") != null
                && getEnvironmentVarValue("MDSP_USER_TENANT") != null) {

            appName = getEnvironmentVarValue("MDSP_OS_VM_APP_NAME");
            appVersion = getEnvironmentVarValue("MDSP_OS_VM_APP_VERSION");
            clientId = getEnvironmentVarValue("MDSP_KEY_STORE_CLIENT_ID");
            clientSecret = getEnvironmentVarValue("MDSP_KEY_STORE_CLIENT_SECRET");
            hostTenant = getEnvironmentVarValue("MDSP_HOST_TENANT");
            userTenant = getEnvironmentVarValue("MDSP_USER_TENANT");

            return MindsphereCredentials.appCredentialsBuilder().appName(appName).appVersion(appVersion)
                    .keyStoreClientId(clientId).keyStoreClientSecret(clientSecret).hostTenant(hostTenant)
                    .userTenant(userTenant).build();
        }

        return null;
    }

    /**
     * Function to obtain authorization key using tenant credentials
     *
     * @param tenantCredentials Tenant credentials
     * @return access token
     * @throws MindsphereException
     */
    private static String getTokenWithTenantCreds(TenantCredentials tenantCredentials, RestClientConfig config)
            throws MindsphereException {
        // Copies the tenant fields into a credentials object so getCredentialFromEnv can fill
        // blanks from the environment and validate them.
        MindsphereCredentials creds = MindsphereCredentials.tenantCredentialsBuilder()
                .clientId(tenantCredentials.getClientId()).clientSecret(tenantCredentials.getClientSecret())
                .tenant(tenantCredentials.getTenant()).subTenant(tenantCredentials.getSubTenant())
                .tokenType(tenantCredentials.getTokenType()).build();
        creds = getCredentialFromEnv(creds);
        // getCredentialFromEnv throws rather than returning null when fields are missing.
        if (creds != null) {
            return fetchTechnicalToken(creds, config);
        }
        return null;

    }

    /**
     * Function to obtain authorization key using user token
     *
     * @param userToken user token
     * @return access token
     * @throws MindsphereForbiddenAccessException
     */
    private static String validateUserToken(UserToken userToken, RestClientConfig config)
            throws MindsphereForbiddenAccessException {
        // A UserToken without authorization returns null and skips validation entirely.
        String token = null;
        if (userToken.getAuthorization() != null) {
            token = userToken.getAuthorization();
            boolean isValid;
            // Uses the same Boolean-only rule for skipping issuer validation as the
            // authorization-header path in getAuthorizationToken.
            if (config != null && config.getCoreCustomizationInput() != null
                    && config.getCoreCustomizationInput().get(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION) != null
                    && config.getCoreCustomizationInput().get(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION) instanceof Boolean
                    && (Boolean) config.getCoreCustomizationInput().get(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION)) {
                isValid = AuthorizationUtil.isTokenValidWithoutIssuerValidation(token);
            } else {
                isValid = AuthorizationUtil.isTokenValid(token);
            }
            if (!isValid) {
                throw new MindsphereForbiddenAccessException("Authorization failed.", HttpStatus.UNAUTHORIZED);
            }
        }
        return token;
    }

    /**
     * @param creds
     * @return authorization token
     */
    private static String validateCachedToken(MindsphereCredentials creds) {
        // Only a stored token that passes full validation is returned. An expired or otherwise
        // rejected token yields null, which triggers a new fetch.
        if (creds.getTechnicalToken() != null) {
            String token = creds.getTechnicalToken();
            if (AuthorizationUtil.isTokenValid(token)) {
                return token;
            }
        }
        return null;
    }

}
