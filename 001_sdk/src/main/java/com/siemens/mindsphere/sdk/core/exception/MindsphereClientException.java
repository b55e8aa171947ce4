/*
 * Base type for errors raised on the client side. It is a sibling of MindsphereServiceException
 * under MindsphereException, and each constructor forwards straight to the matching parent
 * constructor without adding state.
 */
package com.siemens.mindsphere.sdk.core.exception;

import org.springframework.http.HttpStatus;

public class MindsphereClientException extends MindsphereException {
    private static final long serialVersionUID = -1568619265882935356L;

    public MindsphereClientException() {
        super();
    }
    
    /**
     * Full form that fills every field and attaches the cause.
     */
    public MindsphereClientException(String errorMessage, String errorStatusCode, HttpStatus httpStatus, String logref,
			Throwable cause) {
		super(errorMessage, errorStatusCode, httpStatus, logref, cause);
	}

    public MindsphereClientException(String errorMessage, HttpStatus httpStatus,Throwable exceptionCause) {
		super(errorMessage,httpStatus,exceptionCause);
	}

    public MindsphereClientException(String errorMessage, HttpStatus httpStatus) {
		super(errorMessage,httpStatus);
	}

	public MindsphereClientException(String errorStatusCode,String errorMessage) {
        super(errorStatusCode,errorMessage);
    }
	/**
	 * Only the message is set; the status code, HTTP status and logref stay null.
	 */
	public MindsphereClientException(String errorMessage) {
        super(errorMessage);
    }
}
