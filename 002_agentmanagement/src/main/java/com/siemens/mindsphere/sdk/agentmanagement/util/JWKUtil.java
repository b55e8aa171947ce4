/*
 * Generates a new RSA key pair and packages it for agent registration. The private and public keys
 * are kept as Java objects, and the public key is also written in JWK form. generateJWK drives the
 * flow, buildJWKModle passes the pair through the Nimbus RSAKey builder, and populateKeys copies
 * the exponent, modulus, key id and key type into the module's Keys, Jwks and Key models. Every
 * call yields a new pair and a new random key id.
 */
package com.siemens.mindsphere.sdk.agentmanagement.util;

import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.siemens.mindsphere.sdk.agentmanagement.constants.AgentManagementConstants;
import com.siemens.mindsphere.sdk.agentmanagement.messages.AgentManagementMessages;
import com.siemens.mindsphere.sdk.agentmanagement.model.JWKModel;
import com.siemens.mindsphere.sdk.agentmanagement.model.Jwks;
import com.siemens.mindsphere.sdk.agentmanagement.model.Key;
import com.siemens.mindsphere.sdk.agentmanagement.model.Keys;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * 
 * 
 * Utility class to generate RSA key pairs
 *
 */
public class JWKUtil {

  private static final Logger LOGGER = LoggerFactory.getLogger(JWKUtil.class);

  private JWKUtil() {

  }

  /**
   * 
   * Generates a public and private key pair
   * 
   * @return JWKModel
   */
  public static JWKModel generateJWK() throws MindsphereClientException {

    // On success this model is replaced by the built one, and on failure the method throws, so
    // this empty model is never returned.
    JWKModel response = new JWKModel();
    KeyPair keyPair = null;
    try {
      KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
      gen.initialize(AgentManagementConstants.TWO_KB_KEY);
      
      keyPair = gen.generateKeyPair();
      response = buildJWKModle(keyPair);
    } catch (NoSuchAlgorithmException e) {
      LOGGER.error(AgentManagementMessages.JWK_GENERATION_FAILED);
      throw new MindsphereClientException(AgentManagementMessages.JWK_GENERATION_FAILED, HttpStatus.PRECONDITION_FAILED,
          e);
    }

    return response;
  }

  /**
   * 
   * Build JWK Model with the given key pair
   * 
   * @param keyPair
   * @return JWKModel
   */
  private static JWKModel buildJWKModle(KeyPair keyPair) {
    JWKModel response = new JWKModel();
    // The key is marked for signatures and given a random UUID as its key id, which populateKeys
    // later copies as kid.
    JWK jwk = new RSAKey.Builder((RSAPublicKey) keyPair.getPublic()).keyUse(KeyUse.SIGNATURE)
        .keyID(UUID.randomUUID().toString()).build();
    response.setKeys(populateKeys(jwk));
    response.setPrivateKey((RSAPrivateKey) keyPair.getPrivate());
    response.setPublicKey((RSAPublicKey) keyPair.getPublic());
    return response;
  }

  /**
   * 
   * populate JWK keys
   * 
   * @param jwk
   * @return Keys
   */
  private static Keys populateKeys(JWK jwk) {
    Keys keys = new Keys();
    Jwks jwks = new Jwks();

    Key key = new Key();
    // "e" and "n" are the RSA public exponent and modulus, read as base64url text from the JWK's
    // required parameters.
    key.setE(jwk.getRequiredParams().get("e").toString());
    key.setN(jwk.getRequiredParams().get("n").toString());
    key.setKid(jwk.getKeyID());
    key.setKty(jwk.getKeyType().toString());

    List<Key> keyList = new ArrayList<>();
    keyList.add(key);
    jwks.setKeys(keyList);
    keys.setJwks(jwks);
    return keys;
  }


}
