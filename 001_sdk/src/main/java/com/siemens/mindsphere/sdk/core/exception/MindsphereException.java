/*
 * Root checked exception of the SDK. It carries an error message, an error status code, an
 * HttpStatus and a logref in final fields, and the shorter constructors delegate to the two full
 * ones with nulls for whatever they omit. The cause is attached only through initCause in the
 * five-argument constructor.
 */
package com.siemens.mindsphere.sdk.core.exception;

import java.io.Serializable;

import org.springframework.http.HttpStatus;

/**
 * Neither full constructor passes a message to Exception, so getMessage() returns null and callers
 * must read getErrorMessage() instead.
 */
public class MindsphereException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String errorStatusCode;
	private final String errorMessage;
	private final HttpStatus httpStatus;
	private final String logref;

	/**
	 * No cause is set here, so getCause() returns null, and callers may still call initCause once.
	 */
	public MindsphereException(String errorMessage, String errorStatusCode, HttpStatus httpStatus, String logref) {
		this.errorStatusCode = errorStatusCode;
		this.errorMessage = errorMessage;
		this.httpStatus = httpStatus;
		this.logref = logref;
	}

	/**
	 * Every field is null.
	 */
	public MindsphereException() {
		this(null, null, null,null);
	}

	/**
	 * initCause runs after the implicit Exception() call, which leaves the cause unset, so this
	 * call succeeds; any later initCause on the same instance throws IllegalStateException, even
	 * when cause was null.
	 */
	public MindsphereException(String errorMessage, String errorStatusCode, HttpStatus httpStatus, String logref,
			Throwable cause) {
		this.errorStatusCode = errorStatusCode;
		this.errorMessage = errorMessage;
		this.httpStatus = httpStatus;
		this.logref = logref;
		initCause(cause);
	}

	public MindsphereException(String errorMessage, HttpStatus httpStatus) {
		this(errorMessage, null, httpStatus,null);
	}

	/**
	 * Delegates to the five-argument form so the cause is kept, with the status code and logref
	 * null.
	 */
	public MindsphereException(String errorMessage, HttpStatus httpStatus, Throwable exceptionCause) {
		this(errorMessage, null, httpStatus,null, exceptionCause);
	}

	/**
	 * Only the message and status code are set; the HTTP status and logref are null.
	 */
	public MindsphereException(String errorMessage, String errorStatusCode) {
		this(errorMessage, errorStatusCode, null,null);
	}

	public MindsphereException(String errorMessage) {
		this(errorMessage, null, null,null);
	}

	public String getErrorStatusCode() {
		return errorStatusCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}

	/**
	 * Kept apart from the message so a server log reference can be reported on its own.
	 */
	public String getLogref() {
		return logref;
	}
}
