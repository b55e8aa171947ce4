/*
 * Client-side exception for configuration problems. Every constructor passes its arguments
 * unchanged to MindsphereClientException, so callers can catch it either as this type or as any
 * client error.
 */
package com.siemens.mindsphere.sdk.core.exception;

import org.springframework.http.HttpStatus;

public class MindsphereClientConfigurationException extends MindsphereClientException {

    private static final long serialVersionUID = -7656377302247076770L;


    public MindsphereClientConfigurationException() {
        super();
    }

    public MindsphereClientConfigurationException(String statusCode, String errorMessage) {
        super(statusCode, errorMessage);
    }

    /**
     * Leaves the error status code and logref null.
     */
    public MindsphereClientConfigurationException(String errorMessage, HttpStatus httpStatus) {
        super(errorMessage, httpStatus);
    }
    public MindsphereClientConfigurationException(String errorMessage, HttpStatus httpStatus,Throwable exceptionCause) {
        super(errorMessage, httpStatus,exceptionCause);
    }

	/**
	 * The only form that sets every field, including a logref and a cause.
	 */
	public MindsphereClientConfigurationException(String errorMessage, String errorStatusCode, HttpStatus httpStatus,
			String logref, Throwable cause) {
		super(errorMessage, errorStatusCode, httpStatus, logref, cause);
	}

}
