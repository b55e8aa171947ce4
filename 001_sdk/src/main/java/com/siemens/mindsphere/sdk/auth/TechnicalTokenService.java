/*
 * Fetches a technical access token from MindSphere with the OAuth client-credentials grant.
 * getToken takes the client id, secret, tenant, subtenant and scope either from the tenant
 * credential builder or from the top-level credential fields. It validates these values, builds a
 * per-tenant URL for the host environment, and POSTs with a Basic authorization header. The
 * RestTemplate is created lazily on the first call from restClientConfig and then reused, so later
 * configuration changes do not reach it. Credentials come only through the constructor; the other
 * constructors leave them null.
 */
package com.siemens.mindsphere.sdk.auth;

import com.siemens.mindsphere.sdk.core.MindsphereCredentials;
import com.siemens.mindsphere.sdk.core.PropertyUtil;
import com.siemens.mindsphere.sdk.core.RestClientConfig;
import com.siemens.mindsphere.sdk.core.RestClientUtil;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereForbiddenAccessException;
import com.siemens.mindsphere.sdk.core.model.Builders;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This class is used to get technical token from Mindsphere.
 */
public class TechnicalTokenService {

	/**
	 * Supplies the host environment for the URL and the settings for the lazily built request
	 * factory; may be null.
	 */
	private RestClientConfig restClientConfig;
	/**
	 * Null after the no-argument or config constructor, in which case getToken always throws.
	 */
	private MindsphereCredentials credentials;
	/**
	 * Built in getToken when null; a template set through setRestTemplate is used as it is.
	 */
	private RestTemplate restTemplate;

	/**
	 * Constructor to handle technical token request without initialization
	 */
	public TechnicalTokenService() {
	}

	/**
	 * Constructor to handle technical token request
	 * 
	 * @param credentials
	 *            Credentials to be used to fetch technical token
	 */
	public TechnicalTokenService(MindsphereCredentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * Constructor to handle technical token request
	 * 
	 * @param restClientConfig
	 *            Client configuration to be used to fetch technical token
	 */
	public TechnicalTokenService(RestClientConfig restClientConfig) {
		this.restClientConfig = restClientConfig;
	}

	/**
	 * @return the restTemplate
	 */
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	/**
	 * @param restTemplate
	 *            the restTemplate to set
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Get the REST client configuration.
	 * 
	 * @return Configuration object
	 */
	public RestClientConfig getClientConfiguration() {
		return restClientConfig;
	}

	/**
	 * Set the configuration to be used to call the MindSphere API.
	 * 
	 * @param restClientConfig
	 *            Configuration to be used to call MindSphere API
	 */
	public void setClientConfiguration(RestClientConfig restClientConfig) {
		this.restClientConfig = restClientConfig;
	}

	/**
	 * Creating a fluent design, returning builder instance for further method call.
	 * 
	 * @param clientConfig
	 *            Configuration to be used to call MindSphere API
	 * @return TechnicalTokenService instance
	 */
	public TechnicalTokenService withClientConfiguration(RestClientConfig clientConfig) {
		this.setClientConfiguration(clientConfig);
		return this;
	}

	/**
	 * Gets a technical token from Mindsphere based on the credentials supplied or
	 * initialization.
	 * 
	 * @throws MindsphereException
	 * 
	 * @return correct TechnicalToken
	 * 
	 */
	public TechnicalToken getToken() throws MindsphereException {
		TechnicalToken token = null;
		if (credentials == null) {
			// Reported as 403 before any network call is made.
			throw new MindsphereForbiddenAccessException("Credentials not available.", HttpStatus.FORBIDDEN);
		} else {
			String clientId = null;
			String clientSecret = null;
			String tenant = null;
			String subtenant = null;
			TokenScope tokenType = TokenScope.TENANT;
			// The tenant credential branch runs only when the selected builder is
			// TENANT_CREDENTIAL, compared by name; any other or missing builder falls back to the
			// top-level fields.
			if (credentials.getSelectedBuilder() != null
					&& Builders.TENANT_CREDENTIAL.name().equals(credentials.getSelectedBuilder().name())) {
				// Incomplete setup fails here, before any value is read for the request.
				TokenUtility.checkUserSetup(credentials.getTenantCredential().getClientId(),
						credentials.getTenantCredential().getClientSecret(),
						credentials.getTenantCredential().getTenant(),
						credentials.getTenantCredential().getSubTenant(), credentials.getTokenType());
				clientId = credentials.getTenantCredential().getClientId();
				clientSecret = credentials.getTenantCredential().getClientSecret();
				tenant = credentials.getTenantCredential().getTenant();
				subtenant = credentials.getTenantCredential().getSubTenant();
				tokenType = credentials.getTenantCredential().getTokenType();
			} else {
				TokenUtility.checkUserSetup(credentials.getClientId(), credentials.getClientSecret(),
						credentials.getTenant(), credentials.getSubTenant(), credentials.getTokenType());
				clientId = credentials.getClientId();
				clientSecret = credentials.getClientSecret();
				tenant = credentials.getTenant();
				subtenant = credentials.getSubTenant();
				tokenType = credentials.getTokenType();
			}

			// Only the first literal occurrence of "tenant" in the URL is replaced by the tenant
			// name.
			String tenantUrl = getEnvironmentSpecificTechnicalTokenUrl(restClientConfig).replaceFirst("tenant",
					tenant);
			UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(tenantUrl)
					.queryParam("grant_type", "client_credentials");
			// For SUB_TENANT scope the tenant's client impersonates the subtenant through the
			// extra iam-action and subtenant query parameters; TENANT scope sends only grant_type.
			if (tokenType == TokenScope.SUB_TENANT) {
				builder = builder.queryParam("iam-action", "client_credentials.subtenant-impersonation")
						.queryParam("subtenant", subtenant);
			}

			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
			// The credentials go in the Authorization header, while the grant parameters travel in
			// the query string.
			String encodedCred = getBasicTokenFromCred(clientId, clientSecret);
			headers.set("Authorization", encodedCred);

			if (restTemplate == null) {
				// The request factory is built from restClientConfig once; later calls reuse this
				// template.
				restTemplate = new RestTemplate(RestClientUtil.getClientHttpRequestFactory(restClientConfig, true));
			}

			ResponseEntity<TechnicalToken> getTokenResult = null;
			try {
				getTokenResult = restTemplate.exchange(builder.build().toUri(), HttpMethod.POST,
						RestClientUtil.getHttpEntity(headers), TechnicalToken.class);
			} catch (Exception e) {
				throw new MindsphereForbiddenAccessException("Unable to retrieve Technical token successfully.",
						HttpStatus.UNAUTHORIZED, e);
			}

			// Reached only when exchange returned normally; a non-2xx status that was not thrown
			// is reported with that status code.
			if (getTokenResult.getStatusCode().is2xxSuccessful()) {
				// The body is returned as it is, so an empty successful response yields null.
				token = getTokenResult.getBody();
			} else {
				throw new MindsphereForbiddenAccessException("Unable to retrieve Technical token successfully.",
						getTokenResult.getStatusCode());
			}
		}
		return token;
	}

	private static String getEnvironmentSpecificTechnicalTokenUrl(RestClientConfig config) {
		// The host environment is chosen from the config value, then
		// TokenUtility.HOST_ENVIRONMENT, then "eu1". An empty config value falls through to the
		// next source, and the chosen value is lowercased, so a config value of "EU1" yields PRE +
		// "eu1" + POST.
		if (config != null && config.getHostEnvironment() != null && !config.getHostEnvironment().isEmpty()) {
			String hostEnvironment = config.getHostEnvironment();
			return PropertyUtil.getProperty("TECHNICALTOKEN_URL_PRE") + hostEnvironment.toLowerCase()
					+ PropertyUtil.getProperty("TECHNICALTOKEN_URL_POST");
		} else if (TokenUtility.HOST_ENVIRONMENT != null) {
			return PropertyUtil.getProperty("TECHNICALTOKEN_URL_PRE")
					+ TokenUtility.HOST_ENVIRONMENT.toLowerCase()
					+ PropertyUtil.getProperty("TECHNICALTOKEN_URL_POST");
		} else {
			return PropertyUtil.getProperty("TECHNICALTOKEN_URL_PRE")
					+ "eu1"
					+ PropertyUtil.getProperty("TECHNICALTOKEN_URL_POST");
		}

	}

	/**
	 * Builds a Basic authorization header value from the client credentials.
	 * 
	 * @param userName
	 *            the client id
	 * @param secretId
	 *            the client secret
	 * @return The Basic authorization header value.
	 * @throws MindsphereException
	 *             when the credentials cannot be encoded.
	 */
	private static String getBasicTokenFromCred(String userName, String secretId) throws MindsphereException {
		// A null id or secret becomes the text "null" in the pair.
		String plainCreds = userName + ":" + secretId;
		try {
			// HTTP Basic authentication needs standard Base64 of the UTF-8 bytes of "id:secret";
			// for example, "a:b" encodes to "YTpi".
			byte[] base64CredsBytes = Base64.encodeBase64(plainCreds.getBytes("UTF-8"));
			String base64Creds = new String(base64CredsBytes, "UTF-8");
			return "Basic " + base64Creds;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this branch is not expected
			// to run.
			throw new MindsphereClientException(e.getMessage());
		}
	}

}
