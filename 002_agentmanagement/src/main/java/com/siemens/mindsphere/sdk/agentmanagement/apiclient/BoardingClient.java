/*
 * Wraps three agent boarding endpoints under a fixed v3 agent management base path: reading an
 * agent's boarding configuration, triggering its offboarding and reading its boarding status. Each
 * method rejects a null id, expands the id into a path template, sets empty query, header and form
 * maps and JSON accept and content types, then hands everything to a per-instance ApiInvoker
 * together with an InvokerConfig built from the inherited REST config, credentials and rest
 * template. No method sends a request body, and the JSON response is mapped to the type carried by
 * a ParameterizedTypeReference. AgentsDefaultSettingClient.getAccessToken polls
 * getBoardingConfiguration in a retry loop during its token flow.
 */
package com.siemens.mindsphere.sdk.agentmanagement.apiclient;

import com.siemens.mindsphere.sdk.agentmanagement.model.BoardingConfiguration;
import com.siemens.mindsphere.sdk.agentmanagement.model.OnboardingStatus;
import com.siemens.mindsphere.sdk.core.ApiInvoker;
import com.siemens.mindsphere.sdk.core.InvokerConfig;
import com.siemens.mindsphere.sdk.core.MindsphereAPIClient;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;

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
 * This client is used to handle the onboarding of agents.
 *
 */
public class BoardingClient extends MindsphereAPIClient {

	/**
	 * Shared prefix for all three endpoint paths, so changing it moves every request this client
	 * makes.
	 */
	private String basePath = "/api/agentmanagement/v3";
	private static final Logger LOGGER = LoggerFactory.getLogger(BoardingClient.class);

	/**
	 * One invoker per client instance, used both to pick the Accept and Content-Type headers and
	 * to perform the call.
	 */
	private ApiInvoker apiClient = new ApiInvoker();

	/**
	 * Builder class to instantiate BoardingClient object.
	 *
	 */
	public static class ClientBuilder extends Builder<ClientBuilder> {
		/**
		 * Builder settings flow through the constructor into MindsphereAPIClient, which holds the
		 * config and credentials used later.
		 */
		@Override
		public BoardingClient build() {
			return new BoardingClient(this);
		}
	}

	/**
	 * The superclass keeps restClientConfig, credentials and restTemplate from the builder;
	 * populateInvokerConfig reads them on every request.
	 */
	public BoardingClient(ClientBuilder builder) {
		super(builder);
	}

	public static ClientBuilder builder() {
		return new ClientBuilder();
	}

	/**
	 * Retrieves boarding configuration.
	 * 
	 * @param id
	 * @return
	 * @throws MindsphereException
	 */
	public BoardingConfiguration getBoardingConfiguration(String id) throws MindsphereException {
		// Logs once on entry and again just before the call, so a failure between the two lines
		// points at argument or path building.
		LOGGER.info("BoardingClient.getBoardingConfiguration() invoked.");
		// verify the required parameter 'id' is set
		if (id == null) {
			// Only null is rejected here, with BAD_REQUEST and before any network call; an empty
			// id is passed on and expanded into the path.
			throw new MindsphereClientException("The required parameter 'id' is missing, when calling  getBoardingConfiguration", HttpStatus.BAD_REQUEST);
		}

		// create path and map variables
		Object postBody = null;
		Map<String, Object> uriVariables = new HashMap<String, Object>();
		uriVariables.put("id", id);
		// The {id} placeholder is filled from uriVariables, so id "abc" gives
		// "/api/agentmanagement/v3/agents/abc/boarding/configuration".
		String path = UriComponentsBuilder.fromPath(basePath + "/agents/{id}/boarding/configuration").buildAndExpand(uriVariables).toUriString();
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

		HttpHeaders headerParams = new HttpHeaders();
		MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		final String[] accepts = { "application/json" };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = { "application/json" };
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

		InvokerConfig config = populateInvokerConfig();

		// The anonymous subclass keeps the generic type at runtime so the invoker can map the JSON
		// body into BoardingConfiguration.
		ParameterizedTypeReference<BoardingConfiguration> returnType = new ParameterizedTypeReference<BoardingConfiguration>() {
		};
		LOGGER.info("BoardingClient.getBoardingConfiguration() --> Proceeding for API Invoker");
		// GET with a null body; callers such as the token flow re-call this until the returned
		// content carries an iat value.
		return apiClient.invokeAPI(config, path, HttpMethod.GET, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);

	}

	/**
	 * triggers the offboarding and returns offboardingStatus
	 * 
	 * @param id
	 * @return
	 * @throws MindsphereException
	 */
	public OnboardingStatus offBoard(String id) throws MindsphereException {
		LOGGER.info("BoardingClient.offBoard() invoked.");
		// verify the required parameter 'id' is set
		if (id == null) {
			// Same null guard as the other endpoints, so offboarding is never triggered without an
			// agent id.
			throw new MindsphereClientException("The required parameter 'id' is missing, when calling  offBoard", HttpStatus.BAD_REQUEST);
		}

		// create path and map variables
		Object postBody = null;
		Map<String, Object> uriVariables = new HashMap<String, Object>();
		uriVariables.put("id", id);
		// For id "abc" this expands to "/api/agentmanagement/v3/agents/abc/boarding/offboard".
		String path = UriComponentsBuilder.fromPath(basePath + "/agents/{id}/boarding/offboard").buildAndExpand(uriVariables).toUriString();
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

		HttpHeaders headerParams = new HttpHeaders();
		MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		final String[] accepts = { "application/json" };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = { "application/json" };
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

		InvokerConfig config = populateInvokerConfig();

		ParameterizedTypeReference<OnboardingStatus> returnType = new ParameterizedTypeReference<OnboardingStatus>() {
		};
		LOGGER.info("BoardingClient.offBoard() --> Proceeding for API Invoker");
		// Offboarding is a POST with no body; the response is read as OnboardingStatus, the same
		// type the status endpoint returns.
		return apiClient.invokeAPI(config, path, HttpMethod.POST, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);

	}

	/**
	 * returns the boarding status
	 * 
	 * @param id
	 * @return
	 * @throws MindsphereException
	 */
	public OnboardingStatus getBoardingStatus(String id) throws MindsphereException {
		LOGGER.info("BoardingClient.getBoardingStatus() invoked.");
		// verify the required parameter 'id' is set
		if (id == null) {
			throw new MindsphereClientException("The required parameter 'id' is missing, when calling  getBoardingStatus", HttpStatus.BAD_REQUEST);
		}

		// create path and map variables
		Object postBody = null;
		Map<String, Object> uriVariables = new HashMap<String, Object>();
		uriVariables.put("id", id);
		// For id "abc" this expands to "/api/agentmanagement/v3/agents/abc/boarding/status".
		String path = UriComponentsBuilder.fromPath(basePath + "/agents/{id}/boarding/status").buildAndExpand(uriVariables).toUriString();
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

		HttpHeaders headerParams = new HttpHeaders();
		MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		final String[] accepts = { "application/json" };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = { "application/json" };
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

		InvokerConfig config = populateInvokerConfig();

		ParameterizedTypeReference<OnboardingStatus> returnType = new ParameterizedTypeReference<OnboardingStatus>() {
		};

		LOGGER.info("BoardingClient.getBoardingStatus() --> Proceeding for API Invoker");
		// Read-only GET; its result type matches offBoard, so both outcomes can be handled the
		// same way.
		return apiClient.invokeAPI(config, path, HttpMethod.GET, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);

	}

	/**
	 * A new InvokerConfig is built on each call from the inherited config, credentials and rest
	 * template rather than stored on the instance.
	 */
	private InvokerConfig populateInvokerConfig() {
		return new InvokerConfig(restClientConfig, credentials, restTemplate);
	}
}
