/*
 * Client exception for a refused request. It adds no state; each constructor forwards to
 * MindsphereClientException, so handlers can catch it on its own or as a general client error.
 */
package com.siemens.mindsphere.sdk.core.exception;

import org.springframework.http.HttpStatus;

public class MindsphereForbiddenAccessException extends MindsphereClientException{

	

	private static final long serialVersionUID = -5042526780812217790L;

	public MindsphereForbiddenAccessException() {
		super();	
	}
	
	/**
	 * Sets only the message and HTTP status.
	 */
	public MindsphereForbiddenAccessException(String errorMessage,HttpStatus status) {
		super(errorMessage,status);
	}
	
	/**
	 * As above, and also attaches the underlying cause.
	 */
	public MindsphereForbiddenAccessException(String errorMessage,HttpStatus status, Throwable cause) {
		super(errorMessage,status,cause);
	}

	/**
	 * Full form that also keeps the error status code and logref.
	 */
	public MindsphereForbiddenAccessException (String errorMessage, String errorStatusCode, HttpStatus httpStatus, String logref,
			Throwable cause) {
		super(errorMessage, errorStatusCode, httpStatus, logref,cause);
	}

}
