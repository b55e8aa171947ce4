/*
 * Serializable holder for a client id and secret, a tenant and subtenant, and the token scope to
 * request. All five fields are set once by the constructor and exposed only through getters.
 */
package com.siemens.mindsphere.sdk.core.model;

import com.siemens.mindsphere.sdk.auth.TokenScope;

import java.io.Serializable;

public class TenantCredentials implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String clientId;
	private String clientSecret;
	private String tenant;
	private String subTenant;
	/**
	 * The TENANT default is always overwritten by the constructor, so passing null leaves the
	 * scope null.
	 */
	private TokenScope tokenType = TokenScope.TENANT;

	public TenantCredentials( String clientId, String clientSecret,
			String tenant, String subTenant, TokenScope tokenType) {

		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.tenant = tenant;
		this.subTenant = subTenant;
		this.tokenType = tokenType;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getTenant() {
		return tenant;
	}

	public String getSubTenant() {
		return subTenant;
	}

	public TokenScope getTokenType() {
		return tokenType;
	}

}
