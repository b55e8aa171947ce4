/*
 * Immutable bundle handed to ApiInvoker.invokeAPI for each call, so the invoker keeps no
 * per-client state; the three values are held by reference as given.
 */
package com.siemens.mindsphere.sdk.core;

import org.springframework.web.client.RestTemplate;

/**
 * What one API call is made with: the client configuration, the credentials and, when the client
 * has one, its RestTemplate.
 */
public class InvokerConfig {

	private final RestClientConfig restClientConfig;
	private final MindsphereCredentials credentials;
	/**
	 * May be null, in which case ApiInvoker builds a RestTemplate for each call.
	 */
	private final RestTemplate restTemplate;

	public InvokerConfig(RestClientConfig restClientConfig, MindsphereCredentials credentials,
			RestTemplate restTemplate) {
		this.restClientConfig = restClientConfig;
		this.credentials = credentials;
		this.restTemplate = restTemplate;
	}

	public RestClientConfig getRestClientConfig() {
		return restClientConfig;
	}

	public MindsphereCredentials getCredentials() {
		return credentials;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}
}
