/*
 * Checks JWTTokenUtil end to end. Tokens made by getSignedJWTWithDefaultConfiguration or
 * getSignedJWT are decoded by decodeJWT into one map that mixes header fields such as alg with
 * payload claims, and isTokenValid judges them. RS256 tokens signed with a key pair from
 * JWKUtil.generateJWK are then checked by verifyJWTToken against a public key and an expected
 * issuer. Each test builds its own tokens and keys, so the tests share no state and may run in any
 * order.
 */
package com.siemens.mindsphere.sdk.agentmanagement.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.siemens.mindsphere.sdk.agentmanagement.model.Agent.SecurityProfileEnum;
import com.siemens.mindsphere.sdk.agentmanagement.model.JWKModel;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class JWTTokenUtilTest {

	/**
	 * The platform issuer that verifyJWTToken is given. A token only verifies when it was issued
	 * under exactly this string, so appending "/other" is enough to make the check fail.
	 */
	private static final String ISSUER = "https://acme.piam.eu1.mindsphere.io/oauth/token";

	@Test
	void signsDecodesAndValidates() throws MindsphereClientException {
		String shared = JWTTokenUtil.getSignedJWTWithDefaultConfiguration("agent-1", "acme",
				SecurityProfileEnum.SHARED_SECRET, "secret");
		// decodeJWT accepts the token with a "Bearer " prefix here and without one further down,
		// so both forms of an Authorization value decode to the same claims.
		Map<String, Object> claims = JWTTokenUtil.decodeJWT("Bearer " + shared);
		// ten holds the tenant and agentId holds the first argument. aud and schemas come back as
		// one-element lists, and SHARED_SECRET gives an HS256 header.
		assertEquals("acme", claims.get("ten"));
		assertEquals("agent-1", claims.get("agentId"));
		assertEquals("HS256", claims.get("alg"));
		assertEquals(Collections.singletonList("southgate"), claims.get("aud"));
		assertEquals(Collections.singletonList("urn:siemens:mindsphere:v1"), claims.get("schemas"));
		assertEquals(Boolean.TRUE, claims.get("isActive"));
		assertTrue(JWTTokenUtil.isTokenValid(shared));

		// Without a key, an RSA_3072 assertion is signed with a key pair made for it.
		assertEquals("RS256", JWTTokenUtil.decodeJWT(
				JWTTokenUtil.getSignedJWTWithDefaultConfiguration("agent-1", "acme", SecurityProfileEnum.RSA_3072, null))
				.get("alg"));

		// A minute in the past, passed as all three dates, gives a token that has already expired.
		// isTokenValid rejects it, yet decodeJWT still decodes it and reports isActive false
		// instead of throwing.
		Date past = new Date(System.currentTimeMillis() - 60_000);
		String expired = JWTTokenUtil.getSignedJWT("agent-1", past, past, past, "acme", null, null,
				SecurityProfileEnum.SHARED_SECRET, "secret");
		assertFalse(JWTTokenUtil.isTokenValid(expired));
		assertEquals(Boolean.FALSE, JWTTokenUtil.decodeJWT(expired).get("isActive"));

		// Text that is not a JWT at all fails with a MindsphereClientException carrying
		// PRECONDITION_FAILED, not with an unchecked exception.
		MindsphereClientException malformed = assertThrows(MindsphereClientException.class,
				() -> JWTTokenUtil.decodeJWT("not-a-token"));
		assertEquals(HttpStatus.PRECONDITION_FAILED, malformed.getHttpStatus());
	}

	@Test
	void verifiesSignatureAndIssuer() throws MindsphereClientException {
		JWKModel keys = JWKUtil.generateJWK();
		String token = JWTTokenUtil.getSignedJWT(ISSUER, null, null, null, "acme", null, null,
				SecurityProfileEnum.RSA_3072, keys.getPrivateKey());
		assertTrue(JWTTokenUtil.verifyJWTToken(token, ISSUER, keys.getPublicKey()));
		// The public key of a second, freshly generated pair must not verify a token signed by the
		// first pair's private key.
		assertFalse(JWTTokenUtil.verifyJWTToken(token, ISSUER, JWKUtil.generateJWK().getPublicKey()));
		assertFalse(JWTTokenUtil.verifyJWTToken(token, ISSUER + "/other", keys.getPublicKey()));
		// The platform's issuer check comes first, so an agent-issued token never verifies.
		String agentToken = JWTTokenUtil.getSignedJWT("agent-1", null, null, null, "acme", null, null,
				SecurityProfileEnum.RSA_3072, keys.getPrivateKey());
		assertFalse(JWTTokenUtil.verifyJWTToken(agentToken, "agent-1", keys.getPublicKey()));
	}
}
