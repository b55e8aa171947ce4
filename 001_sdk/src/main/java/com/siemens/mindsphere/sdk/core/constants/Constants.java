/*
 * Shared settings for the client: the key names under which credentials, tenant and host
 * environment are looked up, and the defaults for HTTP scheme, timeouts, retries and connection
 * pooling. It also holds the properties file name, the gateway and token URL part keys, proxy
 * defaults and bracket characters with their URL-encoded forms.
 */
package com.siemens.mindsphere.sdk.core.constants;

public class Constants {
	/**
	 * These four values are key names, not credential values.
	 */
	public static final String CLIENT_ID = "MINDSPHERE_CLIENT_ID";
	public static final String CLIENT_SECRET = "MINDSPHERE_CLIENT_SECRET";
	public static final String TENANT = "MINDSPHERE_TENANT";
	public static final String SUB_TENANT = "MINDSPHERE_SUB_TENANT";
	public static final String DEFAULT_HTTP_SCHEMA = "http";
	/**
	 * Given in seconds; multiply by MILLISECONDS where an API expects milliseconds, so 100 becomes
	 * 100000.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT_SECONDS = 100;
	public static final int DEFAULT_MAX_ERROR_RETRIES = 3;
	public static final String PROPERTY_FILE = "/mindspheresdk.properties";
	public static final String HOST_ENVIRONMENT = "HOST_ENVIRONMENT";
	// This setting will deal as the time before the token actual expires
	public static final Integer FETCH_TOKEN_BEFORE_EXPIRY_INTERVAL = 5;
	/**
	 * The PRE and POST pairs name the settings for the parts placed before and after the host
	 * environment when a URL is assembled.
	 */
	public static final String GATEWAY_URL_PRE = "GATEWAY_URL_PRE";
	public static final String GATEWAY_URL_POST = "GATEWAY_URL_POST";

	public static final String TECHNICALTOKEN_URL_PRE = "TECHNICALTOKEN_URL_PRE";
	public static final String TECHNICALTOKEN_URL_POST = "TECHNICALTOKEN_URL_POST";
	public static final String DEFAULT_HOST_ENVIRONMENT = "eu1";
	/**
	 * With 20 connections per route and 200 in the pool, ten routes can each hold their full share
	 * at once.
	 */
	public static final int DEFAULT_MAX_CONNECTION_PER_ROUTE = 20;
	public static final int MAX_POOL_CONNECTION = 200;

	public static final String PROXY_HOST = "203.0.113.25";
	public static final String PROXY_PORT = "9400";
	public static final String HEADER_PARAMETERS ="parameters";
	public static final String LEFT_SQUARE_BRACKET = "[";
	public static final String RIGHT_SQUARE_BRACKET = "]";

	/**
	 * Standard percent-encodings of [ and ], matching the two bracket constants above.
	 */
	public static final String LEFT_SQUARE_BRACKET_ENCODED = "%5B";
	public static final String RIGHT_SQUARE_BRACKET_ENCODED = "%5D";
	/**
	 * Milliseconds per second, used as a conversion factor.
	 */
	public static final int MILLISECONDS = 1000;
}
