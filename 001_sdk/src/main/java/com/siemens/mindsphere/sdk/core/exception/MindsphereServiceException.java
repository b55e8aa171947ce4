/*
 * Exception for failures reported by a remote service, kept apart from client errors by extending
 * MindsphereException directly. Every constructor forwards to the parent without adding fields.
 */
package com.siemens.mindsphere.sdk.core.exception;

import org.springframework.http.HttpStatus;

public class MindsphereServiceException extends MindsphereException {
	private static final long serialVersionUID = -6031070325234752719L;

	public MindsphereServiceException() {
		super();
	}

	public MindsphereServiceException(String errorMessage, String errorStatusCode, HttpStatus httpStatus,
			String logref, Throwable cause) {
		super(errorMessage, errorStatusCode, httpStatus, logref, cause);
	}

	/**
	 * Keeps the cause; the status code and logref stay null.
	 */
	public MindsphereServiceException(String errorMessage, HttpStatus httpStatus, Throwable exceptionCause) {
		super(errorMessage, httpStatus, exceptionCause);
	}

	/**
	 * No cause and no logref; only the message and HTTP status are set.
	 */
	public MindsphereServiceException(String errorMessage, HttpStatus httpStatus) {
		super(errorMessage, httpStatus);
	}

	public MindsphereServiceException(String errorStatusCode, String errorMessage) {
		super(errorStatusCode, errorMessage);
	}
}
