/*
 * The factory method that was used decides what build() fills: the plain fields for builder(), or
 * exactly one of the three holder objects for the others, with selectedBuilder recording the
 * choice. Every other part stays null, so a reader must branch on getSelectedBuilder() before
 * using any getter. Setter values that the chosen kind does not take are dropped silently. After
 * build, the technical token is the only value that can still change, and it changes only through
 * setTechnicalToken.
 */
package com.siemens.mindsphere.sdk.core;

import com.siemens.mindsphere.sdk.auth.TokenScope;
import com.siemens.mindsphere.sdk.core.model.AppCredentials;
import com.siemens.mindsphere.sdk.core.model.Builders;
import com.siemens.mindsphere.sdk.core.model.TenantCredentials;
import com.siemens.mindsphere.sdk.core.model.UserToken;

import java.io.Serializable;

/**
 * The credentials that the clients obtain their authorization with. {@link #builder()} sets an
 * explicit authorization or client id, secret and tenant directly; the other builders select tenant
 * credentials, app credentials or a user token. The last technical token obtained with them is
 * cached here.
 */
public class MindsphereCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private String authorization;
	private String clientId;
	private String clientSecret;
	private String tenant;
	private String subTenant;
	private TokenScope tokenType;
	/**
	 * Null for builder(); otherwise the Builders value naming the one filled holder.
	 */
	private Builders selectedBuilder;
	private TenantCredentials tenantCredential;
	private AppCredentials appCredential;
	private UserToken userToken;
	/**
	 * Null after build and written only through setTechnicalToken; it stays with this one object,
	 * so a newly built object starts without one.
	 */
	private String technicalToken;

	/**
	 * Private so that instances come only from Builder.build().
	 */
	private MindsphereCredentials() {
	}

	/**
	 * Credentials with an explicit authorization, or with client id, secret and tenant set directly.
	 */
	public static Builder builder() {
		return new Builder(null);
	}

	/**
	 * Tenant credentials: client id, client secret, tenant and, for the SUB_TENANT scope, the sub
	 * tenant.
	 */
	public static Builder tenantCredentialsBuilder() {
		return new Builder(Builders.TENANT_CREDENTIAL);
	}

	/**
	 * App credentials: app name and version, key store client id and secret, host and user tenant.
	 */
	public static Builder appCredentialsBuilder() {
		return new Builder(Builders.APP_CREDENTIAL);
	}

	/**
	 * A user token, which is validated and never fetched.
	 */
	public static Builder userTokenBuilder() {
		return new Builder(Builders.USER_TOKEN);
	}

	public String getAuthorization() {
		return authorization;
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

	public Builders getSelectedBuilder() {
		return selectedBuilder;
	}

	public TenantCredentials getTenantCredential() {
		return tenantCredential;
	}

	public AppCredentials getAppCredential() {
		return appCredential;
	}

	public UserToken getUserToken() {
		return userToken;
	}

	public String getTechnicalToken() {
		return technicalToken;
	}

	public void setTechnicalToken(String technicalToken) {
		this.technicalToken = technicalToken;
	}

	/**
	 * Builder of {@link MindsphereCredentials}; build() puts the values into the holder that the
	 * selected builder names.
	 */
	public static class Builder {
		/**
		 * Fixed by the factory method; no setter can change which holder build() fills.
		 */
		private final Builders selectedBuilder;
		private String authorization;
		private String clientId;
		private String clientSecret;
		private String tenant;
		private String subTenant;
		private TokenScope tokenType;
		private String appName;
		private String appVersion;
		private String keyStoreClientId;
		private String keyStoreClientSecret;
		private String hostTenant;
		private String userTenant;

		private Builder(Builders selectedBuilder) {
			this.selectedBuilder = selectedBuilder;
		}

		public Builder authorization(String authorization) {
			this.authorization = authorization;
			return this;
		}

		public Builder clientId(String clientId) {
			this.clientId = clientId;
			return this;
		}

		public Builder clientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
			return this;
		}

		public Builder tenant(String tenant) {
			this.tenant = tenant;
			return this;
		}

		public Builder subTenant(String subTenant) {
			this.subTenant = subTenant;
			return this;
		}

		public Builder tokenType(TokenScope tokenType) {
			this.tokenType = tokenType;
			return this;
		}

		public Builder appName(String appName) {
			this.appName = appName;
			return this;
		}

		public Builder appVersion(String appVersion) {
			this.appVersion = appVersion;
			return this;
		}

		public Builder keyStoreClientId(String keyStoreClientId) {
			this.keyStoreClientId = keyStoreClientId;
			return this;
		}

		public Builder keyStoreClientSecret(String keyStoreClientSecret) {
			this.keyStoreClientSecret = keyStoreClientSecret;
			return this;
		}

		public Builder hostTenant(String hostTenant) {
			this.hostTenant = hostTenant;
			return this;
		}

		public Builder userTenant(String userTenant) {
			this.userTenant = userTenant;
			return this;
		}

		/**
		 * Each call returns a new object with no technical token, so one builder can be reused
		 * after changing a value, as the tests do.
		 */
		public MindsphereCredentials build() {
			MindsphereCredentials credentials = new MindsphereCredentials();
			credentials.selectedBuilder = selectedBuilder;
			// Tenant credentials ignore authorization and all app fields.
			if (selectedBuilder == Builders.TENANT_CREDENTIAL) {
				credentials.tenantCredential = new TenantCredentials(clientId, clientSecret, tenant, subTenant,
						tokenType);
			} else if (selectedBuilder == Builders.APP_CREDENTIAL) {
				// The only holder that takes authorization together with other values: the key
				// store pair and both tenants. clientId, clientSecret, tenant, subTenant and
				// tokenType are dropped.
				credentials.appCredential = new AppCredentials(appName, appVersion, keyStoreClientId,
						keyStoreClientSecret, hostTenant, userTenant, authorization);
			} else if (selectedBuilder == Builders.USER_TOKEN) {
				// A user token keeps only authorization; every other setter value is dropped.
				credentials.userToken = new UserToken(authorization);
			} else {
				// Reached only through builder(), whose selectedBuilder is null; the app fields
				// are dropped here.
				credentials.authorization = authorization;
				credentials.clientId = clientId;
				credentials.clientSecret = clientSecret;
				credentials.tenant = tenant;
				credentials.subTenant = subTenant;
				credentials.tokenType = tokenType;
			}
			return credentials;
		}
	}
}
