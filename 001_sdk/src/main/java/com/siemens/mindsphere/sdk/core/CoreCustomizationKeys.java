package com.siemens.mindsphere.sdk.core;

/**
 * Keys of the customization input of a {@link RestClientConfig}.
 */
public enum CoreCustomizationKeys {

	/**
	 * With the value Boolean.TRUE, ApiInvoker sends no Authorization header.
	 */
	EXCLUDE_AUTHORIZATION_HEADER,

	/**
	 * With the value Boolean.TRUE, an explicit authorization or user token is validated without
	 * checking its issuer.
	 */
	EXCLUDE_JWT_ISSUER_VALIDATION
}
