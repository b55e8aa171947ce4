/*
 * Wraps the time series REST endpoints for reading, writing and deleting the records of one
 * entity's property set. Each request-object method first rejects a null request or a missing
 * required field with a MindsphereClientException carrying BAD_REQUEST, before any call is made.
 * It then expands the entity and property-set name into a path under basePath and adds any query
 * parameters. Everything is handed to the shared ApiInvoker together with an InvokerConfig built
 * from state inherited from MindsphereAPIClient. The overloads taking plain arguments only pack
 * them into a request object and delegate, so validation lives in one place. Instances come from
 * builder().build().
 */
package com.siemens.mindsphere.sdk.timeseries.apiclient;

import com.siemens.mindsphere.sdk.core.ApiInvoker;
import com.siemens.mindsphere.sdk.core.InvokerConfig;
import com.siemens.mindsphere.sdk.core.MindsphereAPIClient;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.timeseries.model.DeleteTimeseriesRequest;
import com.siemens.mindsphere.sdk.timeseries.model.GetTimeseriesRequest;
import com.siemens.mindsphere.sdk.timeseries.model.PutTimeseriesRequest;
import com.siemens.mindsphere.sdk.timeseries.model.Timeseries;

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

public class TimeSeriesClient extends MindsphereAPIClient {

	/**
	 * Prefix joined with '/timeseries/{entity}/{propertysetname}' in every method, so all three
	 * operations address the same resource path and differ only by HTTP method, query parameters
	 * and body.
	 */
	private String basePath = "/api/iottimeseries/v3";

	private static final Logger LOGGER = LoggerFactory.getLogger(TimeSeriesClient.class);

	/**
	 * Created once per client in the constructor and reused by every call, both to turn request
	 * fields into query-parameter maps and to perform the exchange through invokeAPI.
	 */
	private ApiInvoker apiClient;

	/**
	 * Fixes the inherited Builder's type parameter to this class; build() passes the builder
	 * itself to the constructor.
	 */
	public static class ClientBuilder extends Builder<ClientBuilder> {

		@Override
		public TimeSeriesClient build() {
			return new TimeSeriesClient(this);
		}
	}

	public TimeSeriesClient(ClientBuilder builder) {
		// The superclass takes the settings collected by the builder; populateInvokerConfig later
		// reads restClientConfig, credentials and restTemplate from it.
		super(builder);
		apiClient = new ApiInvoker();
	}

	public static ClientBuilder builder() {
		return new ClientBuilder();
	}

	/**
	 * Deletes the records between from and to. All four fields are mandatory here, unlike
	 * getTimeseries where the range is optional. Checks run in the order entity, propertysetname,
	 * from, to, so the first missing one names the error.
	 */
	public void deleteTimeseries(DeleteTimeseriesRequest requestObject) throws MindsphereException {
		LOGGER.info("TimeSeriesClient.deleteTimeseries() invoked.");

		if (requestObject == null) {
			throw new MindsphereClientException(
					"requestObject cannot be null, method 'deleteTimeseries' has mandatory parameters",
					HttpStatus.BAD_REQUEST);
		}

		// verify the required parameter 'entity' is set
		if (requestObject.getEntity() == null) {
			throw new MindsphereClientException(
					"The required parameter 'entity' is missing, when calling deleteTimeseries",
					HttpStatus.BAD_REQUEST);
		}
		// verify the required parameter 'propertysetname' is set
		if (requestObject.getPropertysetname() == null) {
			throw new MindsphereClientException(
					"The required parameter 'propertysetname' is missing, when calling deleteTimeseries",
					HttpStatus.BAD_REQUEST);
		}
		// verify the required parameter 'from' is set
		if (requestObject.getFrom() == null) {
			throw new MindsphereClientException("The required parameter 'from' is missing, when calling deleteTimeseries",
					HttpStatus.BAD_REQUEST);
		}
		// verify the required parameter 'to' is set
		if (requestObject.getTo() == null) {
			throw new MindsphereClientException("The required parameter 'to' is missing, when calling deleteTimeseries",
					HttpStatus.BAD_REQUEST);
		}

		// DELETE carries no body; the range travels as query parameters instead.
		Object postBody = null;

		// create path and map variables
		final Map<String, Object> uriVariables = new HashMap<String, Object>();
		uriVariables.put("entity", requestObject.getEntity());
		uriVariables.put("propertysetname", requestObject.getPropertysetname());
		// Example: entity "e1" and propertysetname "ps" give
		// "/api/iottimeseries/v3/timeseries/e1/ps".
		final String path = UriComponentsBuilder.fromPath(basePath + "/timeseries/{entity}/{propertysetname}")
				.buildAndExpand(uriVariables).toUriString();

		// Header and form maps stay empty; they are passed only because invokeAPI takes them on
		// every call.
		final MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		final HttpHeaders headerParams = new HttpHeaders();
		final MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		if (requestObject != null) {
			// from and to are known to be non-null from the checks above, so both are always
			// added.
			queryParams.putAll(apiClient.parameterToMultiValueMap(null, "from", requestObject.getFrom()));
			queryParams.putAll(apiClient.parameterToMultiValueMap(null, "to", requestObject.getTo()));
		}

		final String[] accepts = { "application/json" };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = {};
		// No content types are offered because there is no request body.
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);
		// Built per call, so each request reads the client's inherited settings at that moment.
		final InvokerConfig config = populateInvokerConfig();

		// With a Void response type nothing is handed back; success is signalled by returning
		// without an exception.
		ParameterizedTypeReference<Void> returnType = new ParameterizedTypeReference<Void>() {
		};
		LOGGER.info("TimeSeriesClient.deleteTimeseries() --> Proceeding for API Invoker");
		apiClient.invokeAPI(config, path, HttpMethod.DELETE, queryParams, postBody, headerParams, formParams, accept,
				contentType, returnType);
	}

	/**
	 * Reads the records of a property set. Only entity and propertysetname are required; from, to,
	 * limit and select are added to the query only when non-null, so omitted ones do not appear in
	 * the URL at all.
	 */
	public List<Timeseries> getTimeseries(GetTimeseriesRequest requestObject) throws MindsphereException {
		LOGGER.info("TimeSeriesClient.getTimeseries() invoked.");

		if (requestObject == null) {
			throw new MindsphereClientException(
					"requestObject cannot be null, method 'getTimeseries' has mandatory parameters",
					HttpStatus.BAD_REQUEST);
		}
		// verify the required parameter 'entity' is set
		if (requestObject.getEntity() == null) {
			throw new MindsphereClientException("The required parameter 'entity' is missing, when calling getTimeseries",
					HttpStatus.BAD_REQUEST);
		}
		// verify the required parameter 'propertysetname' is set
		if (requestObject.getPropertysetname() == null) {
			throw new MindsphereClientException(
					"The required parameter 'propertysetname' is missing, when calling getTimeseries",
					HttpStatus.BAD_REQUEST);
		}

		Object postBody = null;

		// create path and map variables
		final Map<String, Object> uriVariables = new HashMap<String, Object>();
		uriVariables.put("entity", requestObject.getEntity());
		uriVariables.put("propertysetname", requestObject.getPropertysetname());
		final String path = UriComponentsBuilder.fromPath(basePath + "/timeseries/{entity}/{propertysetname}")
				.buildAndExpand(uriVariables).toUriString();

		final MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		final HttpHeaders headerParams = new HttpHeaders();
		final MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		if (requestObject != null) {
			if (requestObject.getFrom() != null) {
				queryParams.putAll(apiClient.parameterToMultiValueMap(null, "from", requestObject.getFrom()));
			}
			if (requestObject.getTo() != null) {
				queryParams.putAll(apiClient.parameterToMultiValueMap(null, "to", requestObject.getTo()));
			}
			if (requestObject.getLimit() != null) {
				// TimeseriesPageIterator passes batch sizes of at most DEFAULT_PAGE_SIZE through
				// this limit, with its own moving from value.
				queryParams.putAll(apiClient.parameterToMultiValueMap(null, "limit", requestObject.getLimit()));
			}
			if (requestObject.getSelect() != null) {
				queryParams.putAll(apiClient.parameterToMultiValueMap(null, "select", requestObject.getSelect()));
			}
		}

		final String[] accepts = { "application/json" };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = {};
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);
		final InvokerConfig config = populateInvokerConfig();
		// The captured List<Timeseries> type lets the invoker turn the JSON array into typed
		// elements.
		ParameterizedTypeReference<List<Timeseries>> returnType = new ParameterizedTypeReference<List<Timeseries>>() {
		};
		LOGGER.info("TimeSeriesClient.getTimeseries() --> Proceeding for API Invoker");
		// Returns the list the invoker builds from the response, typed by the reference above.
		return apiClient.invokeAPI(config, path, HttpMethod.GET, queryParams, postBody, headerParams,
				formParams, accept, contentType, returnType);
	}

	/**
	 * Writes the given records. The list must be non-null, but an empty list is not rejected here.
	 */
	public void putTimeseries(PutTimeseriesRequest requestObject) throws MindsphereException {
		LOGGER.info("TimeSeriesClient.putTimeseries() invoked.");

		if (requestObject == null) {
			throw new MindsphereClientException(
					"requestObject cannot be null, method 'putTimeseries' has mandatory parameters",
					HttpStatus.BAD_REQUEST);
		}

		// verify the required parameter 'entity' is set
		if (requestObject.getEntity() == null) {
			throw new MindsphereClientException(
					"The required parameter 'entity' is missing, when calling putTimeseries",
					HttpStatus.BAD_REQUEST);
		}
		// verify the required parameter 'propertysetname' is set
		if (requestObject.getPropertysetname() == null) {
			throw new MindsphereClientException(
					"The required parameter 'propertysetname' is missing, when calling putTimeseries",
					HttpStatus.BAD_REQUEST);
		}
		// verify the required parameter 'timeseries' is set
		if (requestObject.getTimeseries() == null) {
			throw new MindsphereClientException(
					"The required parameter 'timeseries' is missing, when calling putTimeseries",
					HttpStatus.BAD_REQUEST);
		}

		// The list is sent unchanged as the request body; unlike the other two methods, PUT adds
		// no query parameters.
		Object postBody = requestObject.getTimeseries();

		// create path and map variables
		final Map<String, Object> uriVariables = new HashMap<String, Object>();
		uriVariables.put("entity", requestObject.getEntity());
		uriVariables.put("propertysetname", requestObject.getPropertysetname());
		final String path = UriComponentsBuilder.fromPath(basePath + "/timeseries/{entity}/{propertysetname}")
				.buildAndExpand(uriVariables).toUriString();

		final MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		final HttpHeaders headerParams = new HttpHeaders();
		final MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

		final String[] accepts = { "application/json" };
		final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
		final String[] contentTypes = {};
		final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);
		final InvokerConfig config = populateInvokerConfig();
		ParameterizedTypeReference<Void> returnType = new ParameterizedTypeReference<Void>() {
		};
		LOGGER.info("TimeSeriesClient.putTimeseries() --> Proceeding for API Invoker");

		apiClient.invokeAPI(config, path, HttpMethod.PUT, queryParams, postBody, headerParams, formParams, accept,
				contentType, returnType);
	}

	/**
	 * Convenience form of the delete call; every argument is copied into a
	 * DeleteTimeseriesRequest, so null arguments are reported by the same validation.
	 */
	public void deleteTimeseries(String entity, String propertysetname, String from, String to)
			throws MindsphereException {
		DeleteTimeseriesRequest deleteTimeseriesRequest = new DeleteTimeseriesRequest();
		deleteTimeseriesRequest.setEntity(entity);
		deleteTimeseriesRequest.setPropertysetname(propertysetname);
		deleteTimeseriesRequest.setFrom(from);
		deleteTimeseriesRequest.setTo(to);
		deleteTimeseries(deleteTimeseriesRequest);
	}

	/**
	 * Convenience form used by the page iterator; limit and select may be null and are then left
	 * out of the query.
	 */
	public List<Timeseries> getTimeseries(String entity, String propertysetname, String from, String to, Integer limit,
			String select) throws MindsphereException {
		GetTimeseriesRequest getTimeseriesRequest = new GetTimeseriesRequest();
		getTimeseriesRequest.setEntity(entity);
		getTimeseriesRequest.setPropertysetname(propertysetname);
		getTimeseriesRequest.setFrom(from);
		getTimeseriesRequest.setTo(to);
		getTimeseriesRequest.setLimit(limit);
		getTimeseriesRequest.setSelect(select);

		return getTimeseries(getTimeseriesRequest);
	}

	/**
	 * Convenience form of the write call; the timeseries list becomes the body unchanged.
	 */
	public void putTimeseries(String entity, String propertysetname, List<Timeseries> timeseries)
			throws MindsphereException {
		PutTimeseriesRequest putTimeseriesRequest = new PutTimeseriesRequest();
		putTimeseriesRequest.setEntity(entity);
		putTimeseriesRequest.setPropertysetname(propertysetname);
		putTimeseriesRequest.setTimeseries(timeseries);
		putTimeseries(putTimeseriesRequest);
	}

	private InvokerConfig populateInvokerConfig() {
		// Bundles the inherited restClientConfig, credentials and restTemplate for one invocation;
		// all three operations obtain their config here.
		return new InvokerConfig(restClientConfig, credentials, restTemplate);
	}

}
