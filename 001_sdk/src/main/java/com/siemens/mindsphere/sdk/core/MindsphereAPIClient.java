/*
 * Subclasses receive their configuration and credentials through a self-typed builder whose
 * chained setters keep returning the concrete builder type. The fields stay protected, so
 * subclasses can read and replace them.
 */
package com.siemens.mindsphere.sdk.core;

import org.springframework.web.client.RestTemplate;

/**
 * Base of every API client: the configuration and credentials that its calls are made with.
 */
public abstract class MindsphereAPIClient {

	protected RestClientConfig restClientConfig;
	protected MindsphereCredentials credentials;
	/**
	 * Null unless a subclass sets it; ApiInvoker then builds one per call.
	 */
	protected RestTemplate restTemplate;

	/**
	 * Copies the builder's references, so later setter calls on the builder do not change this
	 * client; restTemplate stays null here.
	 */
	protected MindsphereAPIClient(Builder<?> builder) {
		this.restClientConfig = builder.restClientConfig;
		this.credentials = builder.credentials;
	}

	/**
	 * Builder that each client extends with a build() returning its own type.
	 *
	 * @param <T>
	 *            the concrete builder
	 */
	public abstract static class Builder<T extends Builder<T>> {
		private RestClientConfig restClientConfig;
		private MindsphereCredentials credentials;

		/**
		 * The unchecked cast holds as long as each concrete builder declares itself as T, for
		 * example class B extends Builder<B>.
		 */
		@SuppressWarnings("unchecked")
		public T restClientConfig(RestClientConfig restClientConfig) {
			this.restClientConfig = restClientConfig;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T mindsphereCredentials(MindsphereCredentials credentials) {
			this.credentials = credentials;
			return (T) this;
		}

		public abstract MindsphereAPIClient build();
	}
}
