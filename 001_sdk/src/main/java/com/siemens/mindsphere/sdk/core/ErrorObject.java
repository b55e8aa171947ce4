/*
 * Immutable result of CommonUtil.parseException that ApiInvoker copies into its exceptions; each
 * field is null when the reply lacks it.
 */
package com.siemens.mindsphere.sdk.core;

/**
 * The error code, message and logref read from an error reply.
 */
public class ErrorObject {

	private final String code;
	private final String errorMessage;
	private final String logref;

	public ErrorObject(String code, String errorMessage, String logref) {
		this.code = code;
		this.errorMessage = errorMessage;
		this.logref = logref;
	}

	public String getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getLogref() {
		return logref;
	}
}
