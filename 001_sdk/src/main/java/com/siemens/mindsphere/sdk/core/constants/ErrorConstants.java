/*
 * Message texts and response field names used when building or reading errors. The plain sentences
 * are messages for exceptions. The lower-case entries are the field names that carry an error
 * code, message, log reference and description in an API error body.
 */
package com.siemens.mindsphere.sdk.core.constants;

public class ErrorConstants {
	public static final String PROPERTY_FILE_READING_ERROR = "Error reading properties file";
	public static final String INVALID_TOKEN = "Authorization failed.";

	public static final String TOKEN_RETRIEVEAL_FAILED = "Unable to retrieve Technical token successfully.";
	public static final String INVALID_PROXY = "Http proxy host or proxy port is not present";
	public static final String FILE_NOT_FOUND = "File not found.";
	/**
	 * These four are field names to read from a response, not message text.
	 */
	public static final String ERROR_KEY="error";
	public static final String ERROR_MESSAGE="message";
	public static final String LOGREF="logref";
	public static final String ERROR_DESCRITPION="error_description";
	/**
	 * Ends with a colon so the message returned by the API can be appended after it.
	 */
	public static final String ERROR_PARSING_API_RESPONSE="Exception while parsing API response the message from API :";
	public static final String CREDENTIALS_NOT_SET="Credentials not available.";
	public static final String SERVICE_UNAVAILABLE_EXCEPTION="503 Service Temporarily Unavailable";
	/**
	 * The trailing colon and space mean the names of the missing variables are appended.
	 */
	public static final String INCOMPLETE_SETUP= "The required environment variables are not set : ";

}
