/*
 * Serializable wrapper around a single authorization string; it is set in the constructor and has
 * no setter.
 */
package com.siemens.mindsphere.sdk.core.model;

import java.io.Serializable;

public class UserToken implements Serializable {

    private static final long serialVersionUID = 1L;
	private String authorization;

    public UserToken(String authorization) {
        this.authorization = authorization;
    }

    public String getAuthorization() {
        return authorization;
    }
}
