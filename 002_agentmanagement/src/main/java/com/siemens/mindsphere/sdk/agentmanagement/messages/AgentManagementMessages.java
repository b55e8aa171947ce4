/*
 * Holds the fixed message texts that the agent management utilities write to the log and put into
 * exceptions. JWKUtil, for example, logs JWK_GENERATION_FAILED and then throws it inside a
 * MindsphereClientException.
 */
package com.siemens.mindsphere.sdk.agentmanagement.messages;

public final class AgentManagementMessages {

	/**
	 * The first four texts cover token and key work: signing a token, decoding a token, generating
	 * a key pair, and signing with a shared client secret.
	 */
	public static final String JWT_TOKEN_SIGNING_EXCEPTION = "Unable to create JWT Token";
	public static final String JWT_DECODING_FAILED = "Error while decoding JWT";
	public static final String JWK_GENERATION_FAILED = "Error while generating JWK Keypair";
	public static final String SHARED_SECRET_JWT_ENCRYPTING_FAILED = "Failed to sign JWT Token with the client secret";

	/**
	 * The remaining texts cover onboarding configuration, retries, remote calls, response parsing,
	 * connection closing and encoding.
	 */
	public static final String INVALID_ONBOARDING_CONFIGURATION = "Onboarding configuration object is not set properly";
	public static final String THREAD_SLEEP_INTERRUPTED = "Process interrupted while waiting for boarding configuration.";
	public static final String RETRY_LIMIT_EXCEEDED = "Boarding configuration can not be obtained within configured retries.";
	public static final String INVOCATION_FAILED = "Invocation request failed.";
	public static final String PARSING_ERROR = "Unable to parse the response.";
	public static final String CONNECTION_CLOSING_ERROR = "Failed while closing the connection";
	public static final String ENCODING_ERROR = "Unable to encode input paramters.";
	public static final String BOARDING_CONFIG_ERROR = "Issue occured while fetching boarding config";

	/** Private constructor to hide implicit public one. */
	private AgentManagementMessages() {

	}

}
