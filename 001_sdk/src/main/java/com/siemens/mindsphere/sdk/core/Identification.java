/*
 * Request body of a client-credentials token request, filled through setters and serialized by
 * Jackson; all fields start null.
 */
package com.siemens.mindsphere.sdk.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Body of the token request made with app credentials.
 */
public class Identification {

	/**
	 * The grant types of the token request.
	 */
	public enum GrantTypeEnum {
		/**
		 * The only grant type; Jackson writes it as client_credentials through getValue.
		 */
		CREDENTIALS("client_credentials");

		private final String value;

		GrantTypeEnum(String value) {
			this.value = value;
		}

		@JsonValue
		public String getValue() {
			return value;
		}
	}

	/**
	 * Written as grant_type, while the other fields keep their Java names, such as appName and
	 * hostTenant, under Jackson's default naming.
	 */
	@JsonProperty("grant_type")
	private GrantTypeEnum grantType;
	private String appName;
	private String appVersion;
	private String hostTenant;
	private String userTenant;

	public GrantTypeEnum getGrantType() {
		return grantType;
	}

	public void setGrantType(GrantTypeEnum grantType) {
		this.grantType = grantType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getHostTenant() {
		return hostTenant;
	}

	public void setHostTenant(String hostTenant) {
		this.hostTenant = hostTenant;
	}

	public String getUserTenant() {
		return userTenant;
	}

	public void setUserTenant(String userTenant) {
		this.userTenant = userTenant;
	}
}
