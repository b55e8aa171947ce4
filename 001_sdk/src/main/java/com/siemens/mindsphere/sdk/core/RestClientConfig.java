/*
 * Values are set only through the Builder and copied one to one by the private constructor. There
 * are no setters, but the two maps are kept by reference, so later changes to them by the caller
 * still show through. No setting is checked at build time; RestClientUtil rejects a proxy host
 * without a port, or the reverse, only when it builds a request factory.
 */
package com.siemens.mindsphere.sdk.core;

import java.util.Map;

/**
 * Connection settings of the API clients: proxy, timeouts, extra headers, the host environment
 * (region) and customization input. A setting left unset falls back to the defaults in
 * {@link com.siemens.mindsphere.sdk.core.constants.Constants}.
 */
public class RestClientConfig {

	/**
	 * ApiInvoker treats EXCLUDE_AUTHORIZATION_HEADER as on only for the value Boolean.TRUE; the
	 * tests show EXCLUDE_JWT_ISSUER_VALIDATION taking effect in TokenUtility.
	 */
	private Map<CoreCustomizationKeys, Object> coreCustomizationInput;
	/**
	 * Host and port must be set together or both left null.
	 */
	private String proxyHost;
	private Integer proxyPort;
	/**
	 * Proxy credentials are used only when a proxy and a username are set; the password may be
	 * null.
	 */
	private String proxyUsername;
	private String proxyPassword;
	/**
	 * Scheme of the proxy connection; when null, Constants.DEFAULT_HTTP_SCHEMA is used.
	 */
	private String proxySchema;
	/**
	 * Sent with every call.
	 */
	private Map<String, String> headers;
	/**
	 * Timeouts in whole seconds; RestClientUtil scales them by Constants.MILLISECONDS, and null
	 * keeps the default.
	 */
	private Integer connectionTimeoutInSeconds;
	private Integer socketTimeoutInSeconds;
	private String hostEnvironment;

	private RestClientConfig(Builder builder) {
		this.coreCustomizationInput = builder.coreCustomizationInput;
		this.proxyHost = builder.proxyHost;
		this.proxyPort = builder.proxyPort;
		this.proxyUsername = builder.proxyUsername;
		this.proxyPassword = builder.proxyPassword;
		this.proxySchema = builder.proxySchema;
		this.headers = builder.headers;
		this.connectionTimeoutInSeconds = builder.connectionTimeoutInSeconds;
		this.socketTimeoutInSeconds = builder.socketTimeoutInSeconds;
		this.hostEnvironment = builder.hostEnvironment;
	}

	public static Builder builder() {
		return new Builder();
	}

	public Map<CoreCustomizationKeys, Object> getCoreCustomizationInput() {
		return coreCustomizationInput;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public Integer getProxyPort() {
		return proxyPort;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public String getProxySchema() {
		return proxySchema;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Integer getConnectionTimeoutInSeconds() {
		return connectionTimeoutInSeconds;
	}

	public Integer getSocketTimeoutInSeconds() {
		return socketTimeoutInSeconds;
	}

	public String getHostEnvironment() {
		return hostEnvironment;
	}

	/**
	 * Builder of {@link RestClientConfig}.
	 */
	public static class Builder {
		/**
		 * Every field starts null, which readers take as unset.
		 */
		private Map<CoreCustomizationKeys, Object> coreCustomizationInput;
		private String proxyHost;
		private Integer proxyPort;
		private String proxyUsername;
		private String proxyPassword;
		private String proxySchema;
		private Map<String, String> headers;
		private Integer connectionTimeoutInSeconds;
		private Integer socketTimeoutInSeconds;
		private String hostEnvironment;

		public Builder coreCustomizationInput(Map<CoreCustomizationKeys, Object> coreCustomizationInput) {
			this.coreCustomizationInput = coreCustomizationInput;
			return this;
		}

		public Builder proxyHost(String proxyHost) {
			this.proxyHost = proxyHost;
			return this;
		}

		public Builder proxyPort(Integer proxyPort) {
			this.proxyPort = proxyPort;
			return this;
		}

		public Builder proxyUsername(String proxyUsername) {
			this.proxyUsername = proxyUsername;
			return this;
		}

		public Builder proxyPassword(String proxyPassword) {
			this.proxyPassword = proxyPassword;
			return this;
		}

		public Builder proxySchema(String proxySchema) {
			this.proxySchema = proxySchema;
			return this;
		}

		public Builder headers(Map<String, String> headers) {
			this.headers = headers;
			return this;
		}

		public Builder connectionTimeoutInSeconds(Integer connectionTimeoutInSeconds) {
			this.connectionTimeoutInSeconds = connectionTimeoutInSeconds;
			return this;
		}

		public Builder socketTimeoutInSeconds(Integer socketTimeoutInSeconds) {
			this.socketTimeoutInSeconds = socketTimeoutInSeconds;
			return this;
		}

		public Builder hostEnvironment(String hostEnvironment) {
			this.hostEnvironment = hostEnvironment;
			return this;
		}

		/**
		 * No validation happens here; each call gives a new config that shares this builder's map
		 * references.
		 */
		public RestClientConfig build() {
			return new RestClientConfig(this);
		}
	}
}
