/*
 * Fetches the verification public key and exchanges a JWT client assertion for an access token,
 * both under one agent management base path. getPublicKeyFromServer builds a relative GET and
 * hands it to the shared ApiInvoker, along with an InvokerConfig made from the inherited
 * restClientConfig, credentials and restTemplate, which maps the JSON reply to TokenKey.
 * getAccessToken checks its three inputs first. It then posts them as a URL-encoded form through
 * its own Apache HTTP client to the gateway URL and maps the body to AccessToken with the
 * ObjectMapper. Instances come from the nested builder, which hands itself to the superclass
 * constructor.
 */
package com.siemens.mindsphere.sdk.agentmanagement.apiclient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.siemens.mindsphere.sdk.agentmanagement.model.AccessToken;
import com.siemens.mindsphere.sdk.agentmanagement.model.TokenKey;
import com.siemens.mindsphere.sdk.agentmanagement.util.HttpClientUtil;
import com.siemens.mindsphere.sdk.agentmanagement.util.JWTTokenUtil;
import com.siemens.mindsphere.sdk.auth.TokenUtility;
import com.siemens.mindsphere.sdk.core.ApiInvoker;
import com.siemens.mindsphere.sdk.core.CommonUtil;
import com.siemens.mindsphere.sdk.core.ErrorObject;
import com.siemens.mindsphere.sdk.core.InvokerConfig;
import com.siemens.mindsphere.sdk.core.MindsphereAPIClient;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientConfigurationException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereServiceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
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

public class AccessTokenClient extends MindsphereAPIClient {	
	
	/**
	 * Prefix for both endpoint paths below, so changing it moves both calls.
	 */
	private String basePath = "/api/agentmanagement/v3";

	private static final Logger LOGGER = LoggerFactory.getLogger(AccessTokenClient.class);
	
	/**
	 * This is a generic object invoker.
	 */
	private ApiInvoker apiClient = new ApiInvoker();

	/**
	 * Used only by getAccessToken. getPublicKeyFromServer leaves deserialization to the invoker
	 * through its type reference.
	 */
	private ObjectMapper objectMapper = new ObjectMapper();
	
	
	
	/**
	 * Passes its own type to Builder so that build yields an AccessTokenClient from the inherited
	 * settings.
	 */
	public static class ClientBuilder extends Builder<ClientBuilder> {

		public ClientBuilder() {
			super();
		}

		@Override
		public AccessTokenClient build() {
			return new AccessTokenClient(this);
		}

	}
	
	
	public AccessTokenClient(ClientBuilder builder) {
		super(builder);
	}

	public static ClientBuilder builder() {
		return new ClientBuilder();
	}
	

	/* These are the public APIs' definition of AccessTokenClient */

	/**
	 * This API returns the public key for access token verification.
	 * @throws MindsphereException
	 */
	public TokenKey getPublicKeyFromServer(String ifNoneMatch) throws MindsphereException {

		LOGGER.info("TokenClient.getPublicKeyFromServer() invoked.");

		Object postBody = null;

		// Holds no host, unlike the URL in getAccessToken, which prepends the gateway URL itself;
		// for example it yields "/api/agentmanagement/v3/oauth/token_key".
		String path = UriComponentsBuilder.fromPath(basePath + "/oauth/token_key").build()
				.toUriString();

		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

		HttpHeaders headerParams = new HttpHeaders();

		MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		// The header is sent only for a non-null value. Under HTTP a matching tag makes this a
		// conditional request.
		if (ifNoneMatch != null) {
			headerParams.add("If-None-Match", apiClient.parameterToString(ifNoneMatch));
		}

		// JSON is declared for both Accept and Content-Type even though the GET has no body.
		final String[] accepts = { MediaType.APPLICATION_JSON_VALUE };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = { MediaType.APPLICATION_JSON_VALUE };
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

		InvokerConfig config = populateInvokerConfig();

		// The anonymous subclass keeps TokenKey as a runtime generic type so the invoker can
		// deserialize into it.
		ParameterizedTypeReference<TokenKey> returnType = new ParameterizedTypeReference<TokenKey>() {
		};

		LOGGER.info("TokenClient.getPublicKeyFromServer() --> Proceeding for API Invoker");
		return apiClient.invokeAPI(config, path, HttpMethod.GET, queryParams, postBody, headerParams, formParams,
				accept, contentType, returnType);
	}

	/**
	 * This API returns the access token for provided grant type and assertion.
	 * @throws MindsphereException
	 */
	public AccessToken getAccessToken(String grantType, String clientAssertionType, String clientAssertion)
			throws MindsphereException {

		LOGGER.info("TokenClient.getAccessToken() invoked.");

		// Validate request parameters
		if (grantType == null) {
			// grantType is checked only for null, and any non-null value is forwarded unchanged.
			throw new MindsphereClientException(
					"The required parameter 'grantType' is missing, when calling  getAccessToken", HttpStatus.BAD_REQUEST);
		}

		if (clientAssertionType == null) {
			throw new MindsphereClientException(
					"The required parameter 'clientAssertionType' is missing, when calling  getAccessToken", HttpStatus.BAD_REQUEST);
		} else if (!("jwt-bearer".equals(clientAssertionType)
				|| "urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(clientAssertionType))) {
			// Only the short form "jwt-bearer" and the full URN pass, and the accepted value is
			// sent exactly as given.
			throw new MindsphereClientException("The required parameter 'clientAssertionType' is not supported by Mind sphere platform", HttpStatus.BAD_REQUEST);
		}

		if (clientAssertion == null) {
			throw new MindsphereClientException("The required parameter 'clientAssertion' is missing, when calling  getAccessToken", HttpStatus.BAD_REQUEST);
		} else if (!JWTTokenUtil.isTokenValid(clientAssertion)) {
			// A malformed assertion is rejected here, before any connection is opened.
			throw new MindsphereClientException("The required parameter 'clientAssertion' is Invalid, when calling  getAccessToken", HttpStatus.BAD_REQUEST);
		}

		// Unlike the key lookup, this builds an absolute URL from the environment gateway plus
		// basePath.
		String uriEndPoint = TokenUtility.getEnvironmentSpecificGateWayUrl(restClientConfig) + basePath
				+ "/oauth/token";

		HttpPost httppost = new HttpPost(uriEndPoint);
		// Set explicitly to match the URL-encoded form entity attached below.
		httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		// Creating the input params
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("grant_type", grantType));
		formParams.add(new BasicNameValuePair("client_assertion_type", clientAssertionType));
		formParams.add(new BasicNameValuePair("client_assertion", clientAssertion));
		UrlEncodedFormEntity entity = null;
		try {
			// Encodes the three pairs in insertion order, e.g.
			// grant_type=...&client_assertion_type=...&client_assertion=....
			entity = new UrlEncodedFormEntity(formParams);
		} catch (UnsupportedEncodingException e) {
			throw new MindsphereClientConfigurationException("Unable to encode input paramters.",
					e.getClass().toString());
		}

		httppost.setEntity(entity);

		CloseableHttpResponse accessTokenResponse = null;
		// A new client is built per call, so each exit path below must close it and the response.
		CloseableHttpClient httpClient = HttpClientUtil.buildHttpClient(restClientConfig);
		try {

			accessTokenResponse = httpClient.execute(httppost);
			int statusCode = accessTokenResponse.getStatusLine().getStatusCode();
			// The status is judged by its first digit, so 200 or 204 continue while 304 or 401 go
			// to the error branch. That branch parses the body into an ErrorObject and closes both
			// resources before throwing.
			if (!String.valueOf(statusCode).startsWith("2")) {
				ErrorObject error = CommonUtil.parseException(EntityUtils.toString(accessTokenResponse.getEntity()));
				HttpClientUtils.closeQuietly(accessTokenResponse);
				HttpClientUtils.closeQuietly(httpClient);
				throw new MindsphereServiceException(error.getErrorMessage(), error.getCode(), HttpStatus.valueOf(statusCode), error.getLogref(), null);
			}
		} catch (IOException e) {			
			// Failures from execute or from reading the error body are reported as 500.
			HttpClientUtils.closeQuietly(accessTokenResponse);
			HttpClientUtils.closeQuietly(httpClient);
			throw new MindsphereServiceException("Invocation request failed.", HttpStatus.INTERNAL_SERVER_ERROR);
		}

		AccessToken accessToken = null;
		try {
			// Reads the content stream directly, so the response must stay open until here;
			// closing happens only after parsing.
			accessToken = objectMapper.readValue(accessTokenResponse.getEntity().getContent(), AccessToken.class);
		} catch (ParseException | IOException e) {
			HttpClientUtils.closeQuietly(accessTokenResponse);
			HttpClientUtils.closeQuietly(httpClient);
			throw new MindsphereServiceException("Unable to parse the response.", HttpStatus.UNPROCESSABLE_ENTITY);
		}
		
		try {
			// Closes after a successful parse. A failure here throws even though the token was
			// already read.
			accessTokenResponse.close();
			httpClient.close();
		} catch (IOException e) {
			throw new MindsphereServiceException("Failed while closing the connection", HttpStatus.INTERNAL_SERVER_ERROR);
		}
		return accessToken;
	}
	
	/**
	 * Builds a fresh config per call from the inherited fields rather than caching one.
	 */
	private InvokerConfig populateInvokerConfig ()
	{
		return new InvokerConfig(restClientConfig,credentials,restTemplate);
	}
}
