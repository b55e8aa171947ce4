/*
 * Names the two token scopes; each constant's value string equals its own name.
 */
package com.siemens.mindsphere.sdk.auth;

/**
 * TokenScope represents tenant or sub tenant.
 * 
 */

public enum TokenScope {

	TENANT("TENANT"), SUB_TENANT("SUB_TENANT");

	private String value;

	TokenScope(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

}
