/*
 * Drives TokenUtility.getAuthorizationToken and AuthorizationUtil end to end against a local token
 * server. The server runs on port 18301 for the whole class and accepts client-id with
 * client-secret. Tokens for the validation cases are signed RS256 with a key pair generated once,
 * with a chosen issuer and expiry, so each test controls exactly which check fails. The cases
 * cover every credential kind, caching of technical tokens, the issuer check switch, how rejected
 * secrets, missing client ids and half-set proxies are reported, and the bearer prefix rules.
 */
package com.siemens.mindsphere.sdk.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.siemens.mindsphere.sdk.core.CoreCustomizationKeys;
import com.siemens.mindsphere.sdk.core.MindsphereCredentials;
import com.siemens.mindsphere.sdk.core.RestClientConfig;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientConfigurationException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereForbiddenAccessException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereServiceException;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

import standin.StandInServer;

class TokenUtilityTest {

	/**
	 * The issuer that validation accepts; tokens from any other issuer fail unless issuer
	 * validation is switched off.
	 */
	private static final String ISSUER = "https://acme.piam.eu1.mindsphere.io/oauth/token";
	private static StandInServer standIn;
	private static Algorithm rsa;

	@BeforeAll
	static void start() throws Exception {
		// Only client-id with client-secret is accepted; the wrong-secret tests rely on that.
		standIn = StandInServer.start(18301, "client-id", "client-secret");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 2048-bit RSA; this one pair signs every RS256 token in the class.
		generator.initialize(2048);
		java.security.KeyPair keyPair = generator.generateKeyPair();
		rsa = Algorithm.RSA256((RSAPublicKey) keyPair.getPublic(), (RSAPrivateKey) keyPair.getPrivate());
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * Returns the builder rather than credentials, so a test can change one value before build().
	 */
	private static MindsphereCredentials.Builder tenantCredentials() {
		return MindsphereCredentials.tenantCredentialsBuilder().clientId("client-id").clientSecret("client-secret")
				.tenant("acme");
	}

	/**
	 * A negative expiresInMillis gives a token that has already expired: -60_000 expired one
	 * minute ago.
	 */
	private static String token(String issuer, long expiresInMillis, Algorithm algorithm) {
		return JWT.create().withIssuer(issuer).withAudience("sdk").withIssuedAt(new Date())
				.withExpiresAt(new Date(System.currentTimeMillis() + expiresInMillis)).sign(algorithm);
	}

	@Test
	void tenantCredentialsGiveATokenThatIsCached() throws MindsphereException {
		MindsphereCredentials credentials = tenantCredentials().build();
		String token = TokenUtility.getAuthorizationToken(null, credentials);
		// Tenant credentials yield a capitalized Bearer prefix; substring(7) cuts those seven
		// characters before decoding.
		assertTrue(token.startsWith("Bearer "));
		assertEquals("acme", JWT.decode(token.substring(7)).getClaim("ten").asString());
		assertTrue(AuthorizationUtil.isTokenValid(token));
		// Each minted token has its own id, so an equal token comes from the cache.
		assertEquals(token, TokenUtility.getAuthorizationToken(null, credentials));
		// A newly built credentials object has no cached technical token, so it gets a newly
		// minted one.
		assertNotEquals(token, TokenUtility.getAuthorizationToken(null, tenantCredentials().build()));
	}

	@Test
	void subTenantScopeAsksForTheSubTenant() throws MindsphereException {
		// With the SUB_TENANT scope, the token carries the sub tenant in its subtenant claim.
		String token = TokenUtility.getAuthorizationToken(null,
				tenantCredentials().subTenant("plant1").tokenType(TokenScope.SUB_TENANT).build());
		assertEquals("plant1", JWT.decode(token.substring(7)).getClaim("subtenant").asString());
	}

	@Test
	void appCredentialsGiveATokenOfTheUserTenant() throws MindsphereException {
		MindsphereCredentials.Builder app = MindsphereCredentials.appCredentialsBuilder().appName("app")
				.appVersion("1.0").keyStoreClientId("client-id").hostTenant("provider").userTenant("acme");
		String token = TokenUtility.getAuthorizationToken(RestClientConfig.builder().build(),
				app.keyStoreClientSecret("client-secret").build());
		// App credentials come back with a lowercase bearer prefix, also seven characters long.
		assertTrue(token.startsWith("bearer "));
		assertEquals("acme", JWT.decode(token.substring(7)).getClaim("ten").asString());

		// With the wrong secret, app credentials surface the server's 401 directly, with its error
		// code and description. The shared builder keeps this wrong secret, so the next call sets
		// it back before adding an authorization.
		MindsphereForbiddenAccessException refused = assertThrows(MindsphereForbiddenAccessException.class,
				() -> TokenUtility.getAuthorizationToken(RestClientConfig.builder().build(),
						app.keyStoreClientSecret("wrong").build()));
		assertEquals(HttpStatus.UNAUTHORIZED, refused.getHttpStatus());
		assertEquals("invalid_client", refused.getErrorStatusCode());
		assertEquals("Bad client credentials", refused.getErrorMessage());

		// An authorization without zid and ten claims leaves both tenants to the app credentials.
		String withAuthorization = TokenUtility.getAuthorizationToken(RestClientConfig.builder().build(),
				app.keyStoreClientSecret("client-secret").authorization(token(ISSUER, 60_000, rsa)).build());
		assertEquals("acme", JWT.decode(withAuthorization.substring(7)).getClaim("ten").asString());
	}

	@Test
	void userTokenAndExplicitAuthorizationAreValidated() throws MindsphereException {
		String valid = token(ISSUER, 60_000, rsa);
		// A valid user token and a valid explicit authorization both come back unchanged, with no
		// prefix.
		assertEquals(valid, TokenUtility.getAuthorizationToken(null,
				MindsphereCredentials.userTokenBuilder().authorization(valid).build()));
		assertEquals(valid, TokenUtility.getAuthorizationToken(null,
				MindsphereCredentials.builder().authorization(valid).build()));

		// The token expired a minute ago, so validation fails with 401.
		MindsphereForbiddenAccessException invalid = assertThrows(MindsphereForbiddenAccessException.class,
				() -> TokenUtility.getAuthorizationToken(null,
						MindsphereCredentials.userTokenBuilder().authorization(token(ISSUER, -60_000, rsa)).build()));
		assertEquals(HttpStatus.UNAUTHORIZED, invalid.getHttpStatus());

		MindsphereCredentials foreign = MindsphereCredentials.builder()
				.authorization(token("https://login.example.org", 60_000, rsa)).build();
		// A valid signature from another issuer is rejected by default and returned as it is once
		// EXCLUDE_JWT_ISSUER_VALIDATION is Boolean.TRUE.
		assertThrows(MindsphereForbiddenAccessException.class, () -> TokenUtility.getAuthorizationToken(null, foreign));
		RestClientConfig withoutIssuerCheck = RestClientConfig.builder().coreCustomizationInput(
				Collections.singletonMap(CoreCustomizationKeys.EXCLUDE_JWT_ISSUER_VALIDATION, Boolean.TRUE)).build();
		assertEquals(foreign.getAuthorization(), TokenUtility.getAuthorizationToken(withoutIssuerCheck, foreign));
	}

	@Test
	void wrongClientSecretFailsAsServiceException() {
		// Unlike app credentials, a rejected tenant secret is wrapped: the outer exception carries
		// 500 and its cause the server's 401.
		MindsphereServiceException failure = assertThrows(MindsphereServiceException.class,
				() -> TokenUtility.getAuthorizationToken(null, tenantCredentials().clientSecret("wrong").build()));
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, failure.getHttpStatus());
		assertEquals(HttpStatus.UNAUTHORIZED, ((MindsphereException) failure.getCause()).getHttpStatus());
	}

	@Test
	void missingClientIdIsAPreconditionFailure() {
		// A null client id fails with 412, and the message ends with the setting name
		// MINDSPHERE_CLIENT_ID.
		MindsphereForbiddenAccessException failure = assertThrows(MindsphereForbiddenAccessException.class,
				() -> TokenUtility.getAuthorizationToken(null, tenantCredentials().clientId(null).build()));
		assertEquals(HttpStatus.PRECONDITION_FAILED, failure.getHttpStatus());
		assertTrue(failure.getErrorMessage().endsWith("MINDSPHERE_CLIENT_ID"));
	}

	@Test
	void halfAProxyIsAConfigurationError() {
		// A host with no port must fail as a configuration exception carrying 407.
		MindsphereClientConfigurationException failure = assertThrows(MindsphereClientConfigurationException.class,
				() -> TokenUtility.getAuthorizationToken(RestClientConfig.builder().proxyHost("127.0.0.1").build(),
						tenantCredentials().build()));
		assertEquals(HttpStatus.PROXY_AUTHENTICATION_REQUIRED, failure.getHttpStatus());
	}

	@Test
	void authorizationUtilRules() throws Exception {
		assertTrue(AuthorizationUtil.isTokenValid(token(ISSUER, 60_000, rsa)));
		// Validation also accepts a lowercase bearer prefix.
		assertTrue(AuthorizationUtil.isTokenValid("bearer " + token(ISSUER, 60_000, rsa)));
		assertFalse(AuthorizationUtil.isTokenValid(token(ISSUER, -60_000, rsa)), "expired");
		// Signed with HMAC instead of RSA, so it is rejected despite a valid issuer and expiry.
		assertFalse(AuthorizationUtil.isTokenValid(token(ISSUER, 60_000, Algorithm.HMAC256("secret"))), "HS256");
		assertFalse(AuthorizationUtil.isTokenValid(token("https://login.example.org", 60_000, rsa)), "issuer");
		assertTrue(AuthorizationUtil.isTokenValidWithoutIssuerValidation(token("https://login.example.org", 60_000, rsa)));
		// A technical token must stay valid for the fetch interval beyond now.
		assertFalse(AuthorizationUtil.isTokenValid(token(ISSUER, 60_000, rsa), true));
		// Malformed strings make isTokenValid return false rather than throw.
		assertFalse(AuthorizationUtil.isTokenValid("anything-MOCK"));
		assertFalse(AuthorizationUtil.isTokenValid("not-a-token"));
		// appendBearer adds a lowercase prefix to a raw token and leaves an existing capitalized
		// one as it is.
		assertEquals("bearer abcdefgh", AuthorizationUtil.appendBearer("abcdefgh"));
		assertEquals("Bearer abcdefgh", AuthorizationUtil.appendBearer("Bearer abcdefgh"));
	}
}
