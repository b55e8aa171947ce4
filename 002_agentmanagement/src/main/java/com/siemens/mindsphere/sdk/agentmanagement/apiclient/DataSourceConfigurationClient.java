/*
 * Reads and writes an agent's data source configuration at a single path under the v3 agent
 * management base path. Reading is a GET; updating is a PUT that sends the input object as the
 * body and the caller's ifMatch value in an If-Match header. Creating is the update path with the
 * If-Match value fixed to "0", so create and update share one request and the same checks. Every
 * call requires a non-null id, and update also requires the configuration and the ifMatch value,
 * each rejected with BAD_REQUEST before any request is sent. Requests go through a per-instance
 * ApiInvoker with an InvokerConfig built from the inherited settings.
 */
package com.siemens.mindsphere.sdk.agentmanagement.apiclient;

import com.siemens.mindsphere.sdk.agentmanagement.model.DataSourceConfiguration;
import com.siemens.mindsphere.sdk.agentmanagement.model.DataSourceConfigurationInput;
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
 * This client is used to read and write the data source configuration of agents.
 *
 */
public class DataSourceConfigurationClient extends MindsphereAPIClient {

	/**
	 * Shared prefix for both the read and the write path.
	 */
	private String basePath = "/api/agentmanagement/v3";
	private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceConfigurationClient.class);

	/**
	 * Per-instance invoker used for header selection, parameter formatting and the HTTP call.
	 */
	private ApiInvoker apiClient = new ApiInvoker();

	/**
	 * Builder class to initiate the DataSourceConfigurationClient objects.
	 * 
	 *
	 */
	public static class ClientBuilder extends Builder<ClientBuilder> {
		/**
		 * Returns a client whose inherited config and credentials come from this builder.
		 */
		@Override
		public DataSourceConfigurationClient build() {
			return new DataSourceConfigurationClient(this);
		}
	}

	/**
	 * The superclass stores restClientConfig, credentials and restTemplate, which
	 * populateInvokerConfig reads on each call.
	 */
	public DataSourceConfigurationClient(ClientBuilder builder) {
		super(builder);
	}

	public static ClientBuilder builder() {
		return new ClientBuilder();
	}

	/**
	 * Gets data source configuration.
	 * 
	 * @param id
	 * @return
	 * @throws MindsphereException
	 */
	public DataSourceConfiguration getDataSourceConfiguration(String id) throws MindsphereException {
		LOGGER.info("DataSourceConfigurationClient.getDataSourceConfiguration() invoked.");
		// verify the required parameter 'id' is set
		if (id == null) {
			// Only a null id is rejected; an empty string would still be expanded into the path.
			throw new MindsphereClientException("The required parameter 'id' is missing, when calling  getDataSourceConfiguration", HttpStatus.BAD_REQUEST);
		}

		// create path and map variables
		Object postBody = null;
		Map<String, Object> uriVariables = new HashMap<String, Object>();
		uriVariables.put("id", id);
		// For id "abc" this expands to
		// "/api/agentmanagement/v3/agents/abc/dataSourceConfiguration", the same path the PUT
		// uses.
		String path = UriComponentsBuilder.fromPath(basePath + "/agents/{id}/dataSourceConfiguration").buildAndExpand(uriVariables).toUriString();
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

		HttpHeaders headerParams = new HttpHeaders();
		MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		final String[] accepts = { "application/json" };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = { "application/json" };
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

		InvokerConfig config = populateInvokerConfig();

		// Keeps the generic target type at runtime so the JSON response can be mapped into
		// DataSourceConfiguration.
		ParameterizedTypeReference<DataSourceConfiguration> returnType = new ParameterizedTypeReference<DataSourceConfiguration>() {
		};
		LOGGER.info("DataSourceConfigurationClient.getDataSourceConfiguration() --> Proceeding for API Invoker");
		// GET with a null body; the returned object is what a later update is expected to replace.
		return apiClient.invokeAPI(config, path, HttpMethod.GET, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);

	}

	/**
	 * Updates data source configuration.
	 * 
	 * @param id
	 * @param _configuration
	 * @param ifMatch
	 * @return
	 * @throws MindsphereException
	 */
	public DataSourceConfiguration updateDataSourceConfiguration(String id, DataSourceConfigurationInput _configuration, String ifMatch) throws MindsphereException {
		// The log text and error messages here say createDataSourceConfiguration because create
		// delegates to this method.
		LOGGER.info("DataSourceConfigurationClient.createDataSourceConfiguration() invoked.");
		// verify the required parameter 'id' is set
		if (id == null) {
			// Checks run in the order id, configuration, ifMatch, so when several are null the
			// message names the first one.
			throw new MindsphereClientException("The required parameter 'id' is missing, when calling  createDataSourceConfiguration", HttpStatus.BAD_REQUEST);
		}

		// verify the required parameter '_configuration' is set
		if (_configuration == null) {
			throw new MindsphereClientException("The required parameter '_configuration' is missing, when calling  createDataSourceConfiguration", HttpStatus.BAD_REQUEST);
		}

		// verify the required parameter 'ifMatch' is set
		if (ifMatch == null) {
			throw new MindsphereClientException("The required parameter 'ifMatch' is missing, when calling  createDataSourceConfiguration", HttpStatus.BAD_REQUEST);
		}

		// create path and map variables
		Object postBody = _configuration;
		Map<String, Object> uriVariables = new HashMap<String, Object>();
		uriVariables.put("id", id);
		String path = UriComponentsBuilder.fromPath(basePath + "/agents/{id}/dataSourceConfiguration").buildAndExpand(uriVariables).toUriString();
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

		HttpHeaders headerParams = new HttpHeaders();
		MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		// The If-Match value is turned into a string by the invoker and sent as a header next to
		// the JSON body.
		headerParams.add("If-Match", apiClient.parameterToString(ifMatch));

		final String[] accepts = { "application/json" };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = { "application/json" };
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

		InvokerConfig config = populateInvokerConfig();

		ParameterizedTypeReference<DataSourceConfiguration> returnType = new ParameterizedTypeReference<DataSourceConfiguration>() {
		};
		LOGGER.info("DataSourceConfigurationClient.createDataSourceConfiguration() --> Proceeding for API Invoker");
		// PUT sends _configuration as the request body to the same path the GET reads.
		return apiClient.invokeAPI(config, path, HttpMethod.PUT, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);

	}

	/**
	 * Creates data source configuration.
	 * 
	 * @param id
	 * @param _configuration
	 * @return
	 * @throws MindsphereException
	 */
	public DataSourceConfiguration createDataSourceConfiguration(String id, DataSourceConfigurationInput _configuration) throws MindsphereException {
		// Passes "0" as If-Match so the ifMatch null check always passes, while id and
		// configuration are still validated by the update method.
		return updateDataSourceConfiguration(id, _configuration, "0");
	}

	/**
	 * Builds a new InvokerConfig per call from the inherited config, credentials and rest
	 * template.
	 */
	private InvokerConfig populateInvokerConfig() {
		return new InvokerConfig(restClientConfig, credentials, restTemplate);
	}
}
