/*
 * Checks JWT access tokens without verifying their signatures. A token string first loses any
 * leading bearer prefix and is decoded. It is then checked for required claims, the RS256
 * algorithm and JWT type, an issuer URL pattern, and an expiry that lies ahead of now. Every
 * public check goes through decodeJWT first, so a string that cannot be decoded yields false
 * rather than an exception. All methods are static, keep no state, and the private constructor
 * prevents instances.
 */
package com.siemens.mindsphere.sdk.auth;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.siemens.mindsphere.sdk.core.constants.AuthorizationUtilConstants;
import com.siemens.mindsphere.sdk.core.constants.Constants;

import java.util.Calendar;
import java.util.Date;

/**
 * This class is used to validate a JWT token
 *
 */
public class AuthorizationUtil {

	private AuthorizationUtil() {

	}

	/**
	 * Decodes the token and verifies the JWT token passed to this method. Checks
	 * for technical token validations. This consolidates -
	 * decoding, checking claims and issuer of the JWT token, checking if token
	 * expired or not etc.
	 * 
	 * @param token
	 * @param isTechnicalToken
	 * @return
	 */
	public static boolean isTokenValid(String token, boolean isTechnicalToken) {
		// A null result means the string failed to decode, so every later check is skipped and
		// false is returned.
		DecodedJWT jwt = decodeJWT(token);
		if (jwt != null) {
			// Claims are checked before the issuer, so a token with no issuer already fails in
			// validateClaims.
			if (validateClaims(jwt) && validateIssuer(jwt)) {
				// For a technical token the expiry must lie beyond now plus the fetch interval, so
				// a token close to expiry already counts as invalid.
				if (isTokenActive(jwt.getExpiresAt(), isTechnicalToken)) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	private static boolean validateIssuer(DecodedJWT jwt) {
		if (jwt != null && jwt.getIssuer() != null) {
			// The issuer must be an https URL containing a ".piam." part and later a
			// ".mindsphere.io" part; anything may follow.
			if (isIssuervalid(jwt)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	private static boolean validateClaims(DecodedJWT jwt) {
		if (jwt != null) {
			// The exp, iat and iss claims and a non-empty aud must all be present; any missing one
			// gives false.
			if (jwt.getExpiresAt() != null && jwt.getAudience() != null && !jwt.getAudience().isEmpty()
					&& jwt.getIssuedAt() != null && jwt.getIssuer() != null) {
				// Both header values are compared case-sensitively, so "jwt" or "RS384" fail.
				if ("RS256".equals(jwt.getAlgorithm()) && "JWT".equals(jwt.getType())) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Decodes JWT token and returns DecodedJWT
	 * 
	 * @param token
	 * @return DecodedJWT, or null if the token cannot be decoded
	 */
	public static DecodedJWT decodeJWT(String token) {
		token = checkForBearer(token);
		DecodedJWT jwt;
		try {
			// Only splits and decodes the token parts; no signature is checked.
			jwt = JWT.decode(token);
		} catch (JWTDecodeException exception) {
			// Invalid token
			return null;
		}
		return jwt;
	}

	/**
	 * Verifies all claims of the JWT token to verify calls to MindSphere
	 * 
	 * @param token
	 *            The jwt token
	 * @return Results of verification as boolean value
	 */
	public static boolean isTokenValidWithoutIssuerValidation(String token) {
		DecodedJWT jwt = decodeJWT(token);
		if (jwt == null) {
			return Boolean.FALSE;
		} else if (validateClaims(jwt)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	@SuppressWarnings("squid:S1166")
	private static boolean isIssuervalid(DecodedJWT jwt) {
		return jwt.getIssuer().matches("https://.+\\.piam\\..+\\.mindsphere\\.io.*");
	}

	private static String checkForBearer(String token) {
		// in case user passes complete bearer token we need to trim
		// bearer&token
		if (token != null && token.length() > AuthorizationUtilConstants.BEARER_MIN_LENGTH && token.contains(".")
				&& token.substring(0, "bearer".length()).equalsIgnoreCase("bearer")) {
			// Runs only for a token longer than BEARER_MIN_LENGTH that contains a dot and whose
			// first six characters are "bearer" in any case. It then drops the first
			// BEARER_MIN_LENGTH characters.
			token = token.substring(AuthorizationUtilConstants.BEARER_MIN_LENGTH);
		}
		return token;

	}

	/**
	 * Check if the token is still active till considerable time.
	 * 
	 * @param tokenExpiryTime
	 *            Expiry time read from JWT.
	 * @return True if token is still active, false if it's expired given the inputs
	 */
	private static boolean isTokenActive(Date tokenExpiryTime, boolean isTechnicalToken) {
		// Zero for user tokens, which then only have to expire after the current moment.
		int tokenFetchingInterval = 0;
		if (isTechnicalToken) {
			tokenFetchingInterval = Constants.FETCH_TOKEN_BEFORE_EXPIRY_INTERVAL;
		}
		// Consider future token expiry after considerable time
		Calendar cal = Calendar.getInstance();
		// A token expiring 3 minutes from now passes as a user token but fails as a technical
		// token whenever the interval exceeds 3 minutes.
		cal.add(Calendar.MINUTE, tokenFetchingInterval);
		Date afterFetchingInterval = cal.getTime();
		if (tokenExpiryTime != null) {
			// after() is strict, so an expiry exactly at the computed instant counts as expired.
			return tokenExpiryTime.after(afterFetchingInterval);
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * Verifies all claims of the JWT token to verify calls to MindSphere
	 * 
	 * @param token
	 *            The jwt token
	 * @return Results of verification as boolean value
	 */
	public static boolean isTokenValid(String token) {
		// Treats the token as a user token, so no early-refresh margin applies.
		return isTokenValid(token, Boolean.FALSE);
	}

	/**
	 * Append "bearer" string on token if not present
	 * 
	 * @param token
	 * @return
	 */
	public static String appendBearer(String token) {
		if (token != null && token.length() > AuthorizationUtilConstants.BEARER_MIN_LENGTH
				&& !token.substring(0, "bearer".length()).equalsIgnoreCase("bearer")) {
			// The prefix is added only to a token longer than BEARER_MIN_LENGTH that does not
			// already start with "bearer" in any case; null and short tokens come back unchanged.
			return "bearer " + token;
		}
		return token;
	}
}
