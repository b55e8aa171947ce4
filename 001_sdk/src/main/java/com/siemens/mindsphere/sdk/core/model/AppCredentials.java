/*
 * Serializable holder for an application's credentials: its name and version, key store client id
 * and secret, host and user tenants and an authorization value. The constructor sets all seven
 * fields, and only the key store id and secret can be changed afterwards through setters.
 */
package com.siemens.mindsphere.sdk.core.model;

import java.io.Serializable;

/**
 * The secret is a plain field, so it is included whenever an instance is serialized.
 */
public class AppCredentials implements Serializable  {
    
	private static final long serialVersionUID = 1L;
	
    private String appName;
    private String appVersion;
    private String keyStoreClientId;
    private String keyStoreClientSecret;
    private String hostTenant;
    private String userTenant;
    /**
     * Filled only by the constructor; nothing in this class checks or parses it.
     */
    private String authorization;
    
    /**
     * Takes every field in order, and any of them may be null because none is checked.
     */
    public AppCredentials( String appName, String appVersion, String keyStoreClientId, String keyStoreClientSecret, String hostTenant, String userTenant, String authorization){
        this.appName = appName;
        this.appVersion = appVersion;
        this.keyStoreClientId = keyStoreClientId;
        this.keyStoreClientSecret = keyStoreClientSecret;
        this.hostTenant = hostTenant;
        this.userTenant = userTenant;
        this.authorization = authorization;
    }


    public String getAppName() {
		return appName;
	}


	public String getAppVersion() {
		return appVersion;
	}


	public String getKeyStoreClientId() {
		return keyStoreClientId;
	}


	public String getKeyStoreClientSecret() {
		return keyStoreClientSecret;
	}


	public String getHostTenant() {
		return hostTenant;
	}


	public String getUserTenant() {
		return userTenant;
	}


	public String getAuthorization() {
		return authorization;
	}


	/**
	 * This setter and the next are the only ways to change an instance after it is built, so the
	 * key store credentials can be replaced while the app and tenant fields stay as constructed.
	 */
	public void setKeyStoreClientId(String keyStoreClientId) {
		this.keyStoreClientId = keyStoreClientId;
	}


	public void setKeyStoreClientSecret(String keyStoreClientSecret) {
		this.keyStoreClientSecret = keyStoreClientSecret;
	}

}
