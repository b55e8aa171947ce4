/*
 * Translates a RestClientConfig into an Apache HttpClient wrapped in Spring's request factory.
 * Pool limits always come from Constants, while timeouts and the proxy come from the config when
 * set. ApiInvoker calls this for each request made without a client RestTemplate, so every such
 * request gets a new connection pool.
 */
package com.siemens.mindsphere.sdk.core;

import com.siemens.mindsphere.sdk.core.constants.Constants;
import com.siemens.mindsphere.sdk.core.constants.ErrorConstants;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * Builds the HTTP request factories and entities that the clients send with.
 */
public class RestClientUtil {

	private RestClientUtil() {
	}

	/**
	 * Builds an Apache HttpClient backed request factory from the configuration. A null
	 * configuration, or a setting left unset, takes the defaults from {@link Constants}; there is
	 * no default proxy.
	 * 
	 * @param config
	 *            the configuration, may be null
	 * @param bufferRequestBody
	 *            whether the request body is buffered before it is sent
	 * @return the request factory
	 * @throws MindsphereClientConfigurationException
	 *             when only one of proxy host and proxy port is set
	 */
	public static ClientHttpRequestFactory getClientHttpRequestFactory(RestClientConfig config,
			boolean bufferRequestBody) throws MindsphereClientConfigurationException {
		// Both timeouts start from the connection timeout default; there is no separate socket
		// default.
		int connectionTimeout = Constants.DEFAULT_CONNECTION_TIMEOUT_SECONDS;
		int socketTimeout = Constants.DEFAULT_CONNECTION_TIMEOUT_SECONDS;
		// Pool limits are fixed and cannot be changed through the config.
		HttpClientBuilder clientBuilder = HttpClients.custom()
				.setMaxConnPerRoute(Constants.DEFAULT_MAX_CONNECTION_PER_ROUTE)
				.setMaxConnTotal(Constants.MAX_POOL_CONNECTION);
		if (config != null) {
			if (config.getConnectionTimeoutInSeconds() != null) {
				connectionTimeout = config.getConnectionTimeoutInSeconds();
			}
			if (config.getSocketTimeoutInSeconds() != null) {
				socketTimeout = config.getSocketTimeoutInSeconds();
			}
			if ((config.getProxyHost() == null) != (config.getProxyPort() == null)) {
				throw new MindsphereClientConfigurationException(ErrorConstants.INVALID_PROXY, HttpStatus.BAD_REQUEST);
			}
			if (config.getProxyHost() != null) {
				String schema = config.getProxySchema() != null ? config.getProxySchema()
						: Constants.DEFAULT_HTTP_SCHEMA;
				clientBuilder.setProxy(new HttpHost(config.getProxyHost(), config.getProxyPort(), schema));
				// Proxy authentication is set only with a username and is scoped to the proxy's
				// host and port; a null password is passed through.
				if (config.getProxyUsername() != null) {
					BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
					credentialsProvider.setCredentials(new AuthScope(config.getProxyHost(), config.getProxyPort()),
							new UsernamePasswordCredentials(config.getProxyUsername(), config.getProxyPassword()));
					clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
				}
			}
		}
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory(
				clientBuilder.build());
		// Seconds are scaled by Constants.MILLISECONDS because the factory takes milliseconds.
		factory.setConnectTimeout(connectionTimeout * Constants.MILLISECONDS);
		factory.setReadTimeout(socketTimeout * Constants.MILLISECONDS);
		// ApiInvoker passes true.
		factory.setBufferRequestBody(bufferRequestBody);
		return factory;
	}

	/**
	 * Wraps the headers in an entity without a body.
	 * 
	 * @param headers
	 *            the request headers
	 * @return the entity
	 */
	public static HttpEntity<String> getHttpEntity(HttpHeaders headers) {
		// The entity has no body and suits requests such as GET that send headers only.
		return new HttpEntity<>(headers);
	}
}
