/*
 * Fixed values for checking bearer tokens: the expected JWT header algorithm and type, the bearer
 * prefix, a mock marker, the key naming the issuer setting and a pattern that issuer values must
 * fit.
 */
package com.siemens.mindsphere.sdk.core.constants;

public class AuthorizationUtilConstants {
    private AuthorizationUtilConstants() {}

    public static final String TOKEN_ALGORITHM = "RS256";
    public static final String TOKEN_TYPE = "JWT";
    public static final String BEARER_TOKEN_PREFIX = "bearer";
    public static final String MOCK_VALUE_STRING = "MOCK";
    public static final String TOKEN_ISSUER_KEY = "TECHNICALTOKEN_URL";
    /**
     * Requires an https URL whose host has a piam label and the platform domain; the trailing .*
     * lets any path follow.
     */
    public static final String ISSUER_REGEX = "https://.+\\.piam\\..+\\.mindsphere\\.io.*";
    /**
     * One more than the six characters of BEARER_TOKEN_PREFIX.
     */
    public static final int  BEARER_MIN_LENGTH = 7;
}
