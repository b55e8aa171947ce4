/*
 * Key names the token manager looks up for an app's name, version, key store client id and secret
 * and its host and user tenants, plus the token endpoint path, two claim names read from tokens,
 * and length limits for token strings.
 */
package com.siemens.mindsphere.sdk.core.constants;

public final class TokenManagerConstants {

    public static final String MDSP_OS_VM_APP_NAME = "MDSP_OS_VM_APP_NAME";
    public static final String MDSP_OS_VM_APP_VERSION = "MDSP_OS_VM_APP_VERSION";
    public static final String MDSP_KEY_STORE_CLIENT_ID = "MDSP_KEY_STORE_CLIENT_ID";
    public static final String MDSP_KEY_STORE_CLIENT_SECRET = "MDSP_KEY_STORE_CLIENT_SECRET";
    public static final String MDSP_HOST_TENANT = "MDSP_HOST_TENANT";
    public static final String MDSP_USER_TENANT = "MDSP_USER_TENANT";
    /**
     * zid and ten are claim names inside a token, not setting keys.
     */
    public static final String ZID = "zid";
    public static final String TEN = "ten";
    public static final String KEYMANAGER_URL = "/api/technicaltokenmanager/v3/oauth/token";
    /**
     * A token needs at least 7 characters, one more than TOKEN_PREFIX_MAX_LENGTH.
     */
    public static final int MINIMUM_TOKEN_LENGTH = 7;
    public static final int TOKEN_PREFIX_MAX_LENGTH = 6;

	/**
	 * The private constructor, together with the final class, blocks instances and subclasses.
	 */
	private TokenManagerConstants() {

	}
}
