/*
 * Turns one client call into an HTTP exchange. It builds the full URI from the environment's
 * gateway URL, the path and the encoded query, and merges configured and per-call headers. It adds
 * a bearer token unless the configuration excludes it, then sends through the client's
 * RestTemplate or a newly built one. Error replies are parsed with CommonUtil.parseException and
 * rethrown as the SDK's exception types by status class, while failures without any reply become a
 * 503 service exception. The public helpers prepare the query map and the Accept and Content-Type
 * values that callers then pass to invokeAPI.
 */
package com.siemens.mindsphere.sdk.core;

import com.siemens.mindsphere.sdk.auth.AuthorizationUtil;
import com.siemens.mindsphere.sdk.auth.TokenUtility;
import com.siemens.mindsphere.sdk.core.constants.ErrorConstants;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereForbiddenAccessException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereServiceException;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriUtils;

/**
 * Makes the REST calls of the API clients against the gateway of the configured host environment.
 */
public class ApiInvoker {

	private static final Logger LOGGER = LoggerFactory.getLogger(ApiInvoker.class);

	/**
	 * Sends one request and returns its body.
	 * 
	 * @param config
	 *            the configuration, credentials and RestTemplate of the call
	 * @param path
	 *            the path below the gateway URL
	 * @param method
	 *            the HTTP method
	 * @param queryParams
	 *            the query parameters, may be null
	 * @param body
	 *            the request body, may be null
	 * @param headerParams
	 *            the headers of this call
	 * @param formParams
	 *            the form parameters, may be null; when there are any they are sent as the body
	 * @param accept
	 *            the accepted media types
	 * @param contentType
	 *            the content type of the body
	 * @param returnType
	 *            the type of the reply's body
	 * @return the reply's body, null for Void
	 * @throws MindsphereException
	 *             for an error reply (401 and 403 as MindsphereForbiddenAccessException, other 4xx
	 *             as MindsphereClientException, 5xx as MindsphereServiceException) or no reply
	 */
	public <T> T invokeAPI(InvokerConfig config, String path, HttpMethod method,
			MultiValueMap<String, String> queryParams, Object body, HttpHeaders headerParams,
			MultiValueMap<String, Object> formParams, List<MediaType> accept, MediaType contentType,
			ParameterizedTypeReference<T> returnType) throws MindsphereException {
		// The configuration may be null: it is null-checked below, and RestClientUtil takes null
		// as all defaults.
		RestClientConfig restClientConfig = config.getRestClientConfig();
		// The path is appended to the gateway URL as it is, with no separator added, so any query
		// must come in queryParams.
		URI uri = buildUri(TokenUtility.getEnvironmentSpecificGateWayUrl(restClientConfig) + path, queryParams);

		HttpHeaders headers = new HttpHeaders();
		// Configured headers go in first with one value each, so per-call headers, added next with
		// putAll, replace a configured header of the same name rather than add to it.
		if (restClientConfig != null && restClientConfig.getHeaders() != null) {
			headers.setAll(restClientConfig.getHeaders());
		}
		if (headerParams != null) {
			headers.putAll(headerParams);
		}
		// Set after both header sources, so this token overrides any Authorization header from the
		// configuration or the call. A token is fetched on every call. appendBearer keeps an
		// existing bearer prefix and adds a lowercase one otherwise, so a raw user token abcdefgh
		// is sent as bearer abcdefgh.
		if (!isAuthorizationHeaderExcluded(restClientConfig)) {
			headers.set(HttpHeaders.AUTHORIZATION, AuthorizationUtil
					.appendBearer(TokenUtility.getAuthorizationToken(restClientConfig, config.getCredentials())));
		}
		// An empty accept list, like a null content type below, leaves any value from the
		// configuration or the call untouched.
		if (accept != null && !accept.isEmpty()) {
			headers.setAccept(accept);
		}
		if (contentType != null) {
			headers.setContentType(contentType);
		}
		// Non-empty form parameters win and body is dropped; an empty form map still sends body.
		Object entityBody = formParams != null && !formParams.isEmpty() ? formParams : body;

		// Without a client RestTemplate, a new one with its own pooled HttpClient and request body
		// buffering is built for this call only.
		RestTemplate restTemplate = config.getRestTemplate() != null ? config.getRestTemplate()
				: new RestTemplate(RestClientUtil.getClientHttpRequestFactory(restClientConfig, true));
		LOGGER.debug("Invoking {} {}", method, uri);
		try {
			// getBody() is null for Void or an empty reply.
			return restTemplate.exchange(uri, method, new HttpEntity<>(entityBody, headers), returnType).getBody();
		} catch (HttpStatusCodeException e) {
			// RestTemplate's default error handler throws this for 4xx and 5xx replies, and it
			// must be caught before RestClientException, its superclass. The error body is parsed
			// even when it is not JSON; the message then carries the raw body.
			HttpStatus status = e.getStatusCode();
			ErrorObject error = CommonUtil.parseException(e.getResponseBodyAsString());
			LOGGER.error("{} {} failed with {}: {}", method, path, status, error.getErrorMessage());
			// 401 and 403 share one exception type; the status it carries tells them apart.
			if (status == HttpStatus.UNAUTHORIZED || status == HttpStatus.FORBIDDEN) {
				throw new MindsphereForbiddenAccessException(error.getErrorMessage(), error.getCode(), status,
						error.getLogref(), e);
			} else if (status.is4xxClientError()) {
				throw new MindsphereClientException(error.getErrorMessage(), error.getCode(), status,
						error.getLogref(), e);
			}
			// Every status not handled above, such as 500 or 503, becomes a service exception with
			// the server's status, code and logref.
			throw new MindsphereServiceException(error.getErrorMessage(), error.getCode(), status, error.getLogref(),
					e);
		} catch (RestClientException e) {
			// Reached for failures without an HTTP status, such as a refused connection, a timeout
			// or a body that cannot be converted; all are reported as 503 with no server code or
			// logref.
			LOGGER.error("{} {} failed: {}", method, path, e.getMessage());
			throw new MindsphereServiceException(ErrorConstants.SERVICE_UNAVAILABLE_EXCEPTION,
					HttpStatus.SERVICE_UNAVAILABLE, e);
		}
	}

	/**
	 * Formats a parameter value: null as an empty string, a collection as its values joined by
	 * commas.
	 */
	public String parameterToString(Object param) {
		// Recurses into collections, so [1, null, "a"] gives "1,,a", nested lists are flattened
		// into one comma list, and an empty collection gives an empty string.
		if (param == null) {
			return "";
		} else if (param instanceof Collection) {
			return ((Collection<?>) param).stream().map(this::parameterToString).collect(Collectors.joining(","));
		}
		return String.valueOf(param);
	}

	/**
	 * Puts a query parameter into a map.
	 * 
	 * @param collectionFormat
	 *            the format of a collection value; only the default, csv, is supported
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the value; null gives an empty map
	 * @return the map
	 */
	public MultiValueMap<String, String> parameterToMultiValueMap(String collectionFormat, String name, Object value) {
		// collectionFormat is not read: every collection is joined with commas by
		// parameterToString. A null value, or a null or empty name, yields an empty map, which
		// buildUri turns into no query text.
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		if (name != null && !name.isEmpty() && value != null) {
			params.add(name, parameterToString(value));
		}
		return params;
	}

	/**
	 * The Accept header for the given media types, null when there are none.
	 */
	public List<MediaType> selectHeaderAccept(String[] accepts) {
		// Joined and parsed as one list, so {"application/json", "text/plain"} gives two media
		// types; a malformed entry makes parseMediaTypes throw InvalidMediaTypeException.
		if (accepts == null || accepts.length == 0) {
			return null;
		}
		return MediaType.parseMediaTypes(String.join(",", accepts));
	}

	/**
	 * The Content-Type for the given media types: the first of them, JSON when there are none.
	 */
	public MediaType selectHeaderContentType(String[] contentTypes) {
		// Only the first entry counts: {"text/plain", "application/json"} gives text/plain.
		if (contentTypes == null || contentTypes.length == 0) {
			return MediaType.APPLICATION_JSON;
		}
		return MediaType.parseMediaType(contentTypes[0]);
	}

	private static boolean isAuthorizationHeaderExcluded(RestClientConfig restClientConfig) {
		// Only the exact value Boolean.TRUE excludes the header; a missing key, false or the
		// string "true" keep it.
		return restClientConfig != null && restClientConfig.getCoreCustomizationInput() != null
				&& Boolean.TRUE.equals(restClientConfig.getCoreCustomizationInput()
						.get(CoreCustomizationKeys.EXCLUDE_AUTHORIZATION_HEADER));
	}

	/**
	 * Percent-encodes the path and each query value as it is, so that JSON filters with braces and
	 * brackets reach the server intact and are never read as URI templates.
	 */
	private static URI buildUri(String url, MultiValueMap<String, String> queryParams) {
		// encodePath turns a space in the path into %20, while URLEncoder form-encodes query
		// values, so {"a":1} becomes %7B%22a%22%3A1%7D and a space becomes +. Names follow the
		// map's key order, and a name with several values is repeated, as in ?id=1&id=2.
		// URI.create then takes the already encoded text without encoding it again.
		StringBuilder uri = new StringBuilder(UriUtils.encodePath(url, StandardCharsets.UTF_8));
		char separator = '?';
		if (queryParams != null) {
			for (String name : queryParams.keySet()) {
				for (String value : queryParams.get(name)) {
					uri.append(separator).append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
							.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
					separator = '&';
				}
			}
		}
		return URI.create(uri.toString());
	}
}
