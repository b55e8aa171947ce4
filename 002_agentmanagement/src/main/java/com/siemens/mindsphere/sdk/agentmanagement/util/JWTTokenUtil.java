package com.siemens.mindsphere.sdk.agentmanagement.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTCreationException;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.siemens.mindsphere.sdk.agentmanagement.constants.AgentManagementConstants;
import com.siemens.mindsphere.sdk.agentmanagement.messages.AgentManagementMessages;
import com.siemens.mindsphere.sdk.agentmanagement.model.Agent;
import com.siemens.mindsphere.sdk.agentmanagement.model.JWKModel;
import com.siemens.mindsphere.sdk.auth.AuthorizationUtil;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;

import java.io.UnsupportedEncodingException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * 
 * JWT Token Utils
 * 
 *
 */
public class JWTTokenUtil {

  private static final Logger LOGGER = LoggerFactory.getLogger(JWTTokenUtil.class);

  private JWTTokenUtil() {

  }

  /**
   * Method getSignedJWT generates a signed JWT using the RSA private key or the client secret provided.
   * 
   * @param agentId String
   * @param issuedAt Date
   * @param notBefore Date
   * @param expiryAt Date
   * @param tenant String
   * @param schema String[]
   * @param audience String
   * @param securityProfile SecurityProfileEnum
   * @param encryptionKey Object
   * @return String
   * @throws MindsphereClientException 
   */
  public static String getSignedJWT(String agentId, Date issuedAt, Date notBefore, Date expiryAt, String tenant,
      String[] schema, String audience, Agent.SecurityProfileEnum securityProfile, Object encryptionKey)
          throws MindsphereClientException {

    String token = null;
    Algorithm algorithm = null;
    // Null arguments get defaults. Issued-at and not-before become the current time, expiry 30
    // minutes later, schema the single v1 URN, and audience "southgate".
    if (issuedAt == null) {
      issuedAt = new Date();
    }

    // default expiry is 30 minutes from now
    if (expiryAt == null) {
      expiryAt = new Date((new Date()).getTime()
          + AgentManagementConstants.THIRTY_KEY * AgentManagementConstants.SIXTY_KEY * AgentManagementConstants.THOUSAND_KEY);
    }

    if (notBefore == null) {
      notBefore = new Date();
    }

    // An empty schema array is treated the same as null.
    if (schema == null || schema.length == 0) {
      schema = new String[] { "urn:siemens:mindsphere:v1" };
    }

    if (audience == null) {
      audience = "southgate";
    }

    // Any non-null profile other than SHARED_SECRET signs with RS256, and encryptionKey must then
    // be an RSAPrivateKey or the cast throws ClassCastException. A null profile takes the
    // shared-secret branch.
    if (securityProfile != null && !securityProfile.equals(Agent.SecurityProfileEnum.SHARED_SECRET)) {
      algorithm = Algorithm.RSA256((RSAPrivateKey) encryptionKey);
      token = signJWT(agentId, issuedAt, notBefore, expiryAt, tenant, schema, audience, algorithm);
    } else {
      try {
        // encryptionKey must be non-null here, because its toString() value is used as the HMAC
        // secret.
        algorithm = Algorithm.HMAC256(encryptionKey.toString());
      } catch (IllegalArgumentException | UnsupportedEncodingException e) {
        throw new MindsphereClientException(AgentManagementMessages.SHARED_SECRET_JWT_ENCRYPTING_FAILED,
            HttpStatus.PRECONDITION_FAILED, e);
      }
      token = signJWT(agentId, issuedAt, notBefore, expiryAt, tenant, schema, audience, algorithm);
    }

    return token;

  }

  /**
   * Method signJWT.
   *
   * @param agentId String
   * @param issuedAt Date
   * @param notBefore Date
   * @param expiryAt Date
   * @param tenant String
   * @param schema String[]
   * @param audience String
   * @param algorithm Algorithm
   * @return String
   * @throws MindsphereClientException 
   */
  private static String signJWT(String agentId, Date issuedAt, Date notBefore, Date expiryAt, String tenant,
      String[] schema, String audience, Algorithm algorithm) throws MindsphereClientException {
    String token = null;
    try {
      // Issuer and subject are both the agent id. Each token gets a fresh random jti, and the
      // tenant goes into the custom "ten" claim.
      token = JWT.create().withIssuer(agentId).withSubject(agentId).withExpiresAt(expiryAt).withNotBefore(notBefore)
          .withAudience(audience).withJWTId(UUID.randomUUID().toString()).withClaim("ten", tenant)
          .withArrayClaim("schemas", schema).withIssuedAt(issuedAt).sign(algorithm);
    } catch (JWTCreationException exception) {
      LOGGER.error(AgentManagementMessages.JWT_TOKEN_SIGNING_EXCEPTION);
      throw new MindsphereClientException(AgentManagementMessages.JWT_TOKEN_SIGNING_EXCEPTION,
          HttpStatus.PRECONDITION_FAILED, exception);
    }
    return token;
  }

  /**
   * Method getSignedJWTWithDefaultConfiguration.
   *
   * @param agentId String
   * @param tenant String
   * @param profile SecurityProfileEnum
   * @param encrytionKey Object
   * @return String
   * @throws MindsphereClientException 
   */
  public static String getSignedJWTWithDefaultConfiguration(String agentId, String tenant,
      Agent.SecurityProfileEnum profile, Object encrytionKey) throws MindsphereClientException {
    
    // profile must be non-null. For RSA_3072 without a key, a new pair is generated and only its
    // private key is used; the matching public key is not returned to the caller.
    if (profile.equals(Agent.SecurityProfileEnum.RSA_3072) && encrytionKey == null) {
      JWKModel jwkModel = JWKUtil.generateJWK();
      encrytionKey = jwkModel.getPrivateKey();     
    }
    
    // Dates, schema and audience all fall back to the defaults in getSignedJWT.
    return getSignedJWT(agentId, null, null, null, tenant, null, null, profile, encrytionKey);
  }

  /**
   * Method decodeJWT.
   *
   * @param token String
   * @return Map<String,Object>
   * @throws MindsphereClientException 
   */
  public static Map<String, Object> decodeJWT(String token) throws MindsphereClientException {

    // A malformed token throws MindsphereClientException rather than producing an empty map.
    Map<String, Object> decodedPayLoad = new HashMap<>();
    DecodedJWT jwt = decodeToken(token);
    if (jwt != null) {
      decodedPayLoad.put("ten", jwt.getClaim("ten").asString());
      decodedPayLoad.put("schemas", jwt.getClaim("schemas").asList(String.class));
      // "isActive" only compares expiry with the current time, and no signature is checked.
      decodedPayLoad.put("isActive", isTokenActive(jwt.getExpiresAt()));
      decodedPayLoad.put("alg", jwt.getAlgorithm());
      decodedPayLoad.put("agentId", jwt.getIssuer());
      decodedPayLoad.put("aud", jwt.getAudience());
    }
    return decodedPayLoad;
  }

  /**
   * Method isTokenValid.
   *
   * @param token String
   * @return boolean
   * @throws MindsphereClientException 
   */
  public static boolean isTokenValid(String token) throws MindsphereClientException {
    // Checks structure and time only: expiry in the future, a non-empty audience, issued-at and
    // issuer present, and a "JWT" typ header. The signature is not verified; verifyJWTToken does
    // that.
    DecodedJWT jwt = decodeToken(token);
    boolean isTokenValid = Boolean.FALSE;

    if (jwt != null && jwt.getExpiresAt() != null && jwt.getAudience() != null
        && !jwt.getAudience().isEmpty() && jwt.getIssuedAt() != null
        && jwt.getIssuer() != null && isTokenActive(jwt.getExpiresAt())
        && "JWT".equals(jwt.getType())) {
      isTokenValid = Boolean.TRUE;
    }
    return isTokenValid;
  }

  /**
   * Method decodeToken.
   *
   * @param token String
   * @return DecodedJWT
   * @throws MindsphereClientException 
   */
  private static DecodedJWT decodeToken(String token) throws MindsphereClientException {
    DecodedJWT jwt = null;
    token = checkForBearer(token);
    try {
      jwt = JWT.decode(token);
    } catch (JWTDecodeException exception) {
      LOGGER.error(AgentManagementMessages.JWT_DECODING_FAILED);
      throw new MindsphereClientException(AgentManagementMessages.JWT_DECODING_FAILED, HttpStatus.PRECONDITION_FAILED,
          exception);
    }
    return jwt;
  }

  /**
   * Method checkForBearer.
   *
   * @param token String
   * @return String
   */
  private static String checkForBearer(String token) {

    // A leading "bearer", matched case-insensitively, is removed together with the next character,
    // so "Bearer aaa.bbb.ccc" becomes "aaa.bbb.ccc".
    if (token != null && token.length() > AgentManagementConstants.MINIMUM_TOKEN_LENGTH
        && (token.substring(0, AgentManagementConstants.TOKEN_PREFIX_MAX_LENGTH).equalsIgnoreCase("bearer"))) {
      token = token.substring(AgentManagementConstants.MINIMUM_TOKEN_LENGTH);
    }

    return token;
  }

  /**
   * Method isTokenActive.
   *
   * @param tokenExpiryTime Date
   * @return boolean
   */
  private static boolean isTokenActive(Date tokenExpiryTime) {
    // A null expiry counts as inactive. The boundary is strict, so expiry equal to now is
    // inactive.
    Calendar cal = Calendar.getInstance();
    Date afterFetchingInterval = cal.getTime();
    if (tokenExpiryTime != null) {
      return tokenExpiryTime.after(afterFetchingInterval);
    }
    return Boolean.FALSE;
  }

  public static String convertTimeInLongToDate(long time) {
    Date date = new Date(time);
    // A new SimpleDateFormat per call keeps this thread-safe, so it must not become a shared
    // static. It uses the default time zone; with UTC, 0 gives "1970 01 01 00:00:00".
    Format format = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
    return format.format(date);
  }

  /**
   * Method verifyJWTToken.
   *
   * @param token String
   * @param agentId String
   * @param publicKey RSAPublicKey
   * @return boolean
   */
  public static boolean verifyJWTToken(String token, String agentId, RSAPublicKey publicKey) {

    // The AuthorizationUtil pre-check runs first, and any rejection there returns false before the
    // signature is checked.
    if (!AuthorizationUtil.isTokenValid(token)) {
      return Boolean.FALSE;
    }
    try {
      Algorithm algorithm = Algorithm.RSA256(publicKey);
      // The verifier checks the RS256 signature against publicKey, requires the issuer to equal
      // agentId, and also checks the token's time claims. Any verification failure yields false
      // rather than an exception.
      JWTVerifier verifier = JWT.require(algorithm).withIssuer(agentId).build();
      verifier.verify(token);
    } catch (JWTVerificationException exception) {
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }
}
