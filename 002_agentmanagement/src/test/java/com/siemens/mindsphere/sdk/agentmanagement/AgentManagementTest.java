/*
 * Exercises the agent management clients end to end. A StandInServer is started once before all
 * tests and stopped after them, and every test shares static clients built from one default config
 * and one set of tenant credentials. Each test creates its own agents, then checks creation,
 * eTag-guarded updates, filtering, boarding, key rotation and access token exchange, including the
 * errors each step raises.
 */
package com.siemens.mindsphere.sdk.agentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.AccessTokenClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.AgentsClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.AgentsDefaultSettingClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.BoardingClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.DataSourceConfigurationClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.RegistrationClient;
import com.siemens.mindsphere.sdk.agentmanagement.model.AccessToken;
import com.siemens.mindsphere.sdk.agentmanagement.model.Agent;
import com.siemens.mindsphere.sdk.agentmanagement.model.Agent.SecurityProfileEnum;
import com.siemens.mindsphere.sdk.agentmanagement.model.AgentInput;
import com.siemens.mindsphere.sdk.agentmanagement.model.AgentUpdate;
import com.siemens.mindsphere.sdk.agentmanagement.model.AgentsList;
import com.siemens.mindsphere.sdk.agentmanagement.model.BoardingConfiguration;
import com.siemens.mindsphere.sdk.agentmanagement.model.ClientIdentifier;
import com.siemens.mindsphere.sdk.agentmanagement.model.CreatedObjects;
import com.siemens.mindsphere.sdk.agentmanagement.model.DataPoint;
import com.siemens.mindsphere.sdk.agentmanagement.model.DataSource;
import com.siemens.mindsphere.sdk.agentmanagement.model.DataSourceConfiguration;
import com.siemens.mindsphere.sdk.agentmanagement.model.DataSourceConfigurationInput;
import com.siemens.mindsphere.sdk.agentmanagement.model.JWKModel;
import com.siemens.mindsphere.sdk.agentmanagement.model.RotationKeys;
import com.siemens.mindsphere.sdk.agentmanagement.util.JWKUtil;
import com.siemens.mindsphere.sdk.agentmanagement.util.JWTTokenUtil;
import com.siemens.mindsphere.sdk.core.MindsphereCredentials;
import com.siemens.mindsphere.sdk.core.RestClientConfig;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereServiceException;
import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

import standin.StandInServer;

class AgentManagementTest {

	/**
	 * Client assertion type of the JWT bearer profile, sent with grant type client_credentials in
	 * every token request.
	 */
	private static final String ASSERTION_TYPE = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
	private static StandInServer standIn;
	private static RestClientConfig config = RestClientConfig.builder().build();
	private static MindsphereCredentials credentials;
	private static AgentsClient agents;
	private static BoardingClient boarding;
	private static RegistrationClient registration;
	private static AccessTokenClient tokens;

	@BeforeAll
	static void start() throws Exception {
		// Starts the server on port 18302 with the same client id and secret that the credentials
		// below carry.
		standIn = StandInServer.start(18302, "client-id", "client-secret");
		credentials = MindsphereCredentials.tenantCredentialsBuilder().clientId("client-id")
				.clientSecret("client-secret").tenant("acme").build();
		agents = AgentsClient.builder().restClientConfig(config).mindsphereCredentials(credentials).build();
		boarding = BoardingClient.builder().restClientConfig(config).mindsphereCredentials(credentials).build();
		registration = RegistrationClient.builder().restClientConfig(config).mindsphereCredentials(credentials)
				.build();
		tokens = AccessTokenClient.builder().restClientConfig(config).mindsphereCredentials(credentials).build();
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * Fetches an agent's boarding configuration and returns its initial access token, which both
	 * onboarding calls need as input.
	 */
	private static String iat(Agent agent) throws MindsphereException {
		return boarding.getBoardingConfiguration(agent.getId()).getContent().getIat();
	}

	/**
	 * Reduces a page to its agent names in page order, so assertions can compare the result with
	 * List.of.
	 */
	private static List<String> names(AgentsList list) {
		return list.getContent().stream().map(Agent::getName).collect(Collectors.toList());
	}

	/**
	 * Creates one agent per profile and checks that a new agent's eTag is 0. A null name and an
	 * empty entityId both end in a 400 MindsphereClientException, and only the second is checked
	 * for its error message.
	 */
	@Test
	void createsAgentsWithEitherProfile() throws MindsphereException {
		Agent shared = agents.createAgentWithSharedSecret("entity-1", "create-shared");
		assertEquals(SecurityProfileEnum.SHARED_SECRET, shared.getSecurityProfile());
		assertEquals("entity-1", shared.getEntityId());
		assertEquals("0", shared.getETag());
		Agent rsa = agents.createAgentWithRSA("entity-2", "create-rsa");
		assertEquals(SecurityProfileEnum.RSA_3072, rsa.getSecurityProfile());
		assertEquals("create-rsa", agents.getAgentByID(rsa.getId()).getName());

		MindsphereClientException local = assertThrows(MindsphereClientException.class,
				() -> agents.createAgentWithRSA("entity-3", null));
		assertEquals(HttpStatus.BAD_REQUEST, local.getHttpStatus());
		MindsphereClientException remote = assertThrows(MindsphereClientException.class,
				() -> agents.createAgentWithRSA("", "no-entity"));
		assertEquals(HttpStatus.BAD_REQUEST, remote.getHttpStatus());
		assertEquals("name and entityId are required", remote.getErrorMessage());
	}

	/**
	 * Each update raises the eTag by one, here from 0 to 1. An update or delete that sends the old
	 * value 0 fails with 412, while the current value 1 succeeds, and reading the agent after
	 * deletion gives 404.
	 */
	@Test
	void updatesAndDeletesOnlyWithTheCurrentETag() throws MindsphereException {
		Agent agent = agents.createAgentWithSharedSecret("entity-1", "etag-agent");
		AgentUpdate update = new AgentUpdate();
		update.setName("etag-agent-renamed");
		Agent updated = agents.updateAgent(agent.getId(), update, agent.getETag());
		assertEquals("etag-agent-renamed", updated.getName());
		assertEquals("1", updated.getETag());

		// Same update body as before, but sent with the eTag the agent had before the rename.
		MindsphereClientException stale = assertThrows(MindsphereClientException.class,
				() -> agents.updateAgent(agent.getId(), update, "0"));
		assertEquals(HttpStatus.PRECONDITION_FAILED, stale.getHttpStatus());
		assertThrows(MindsphereClientException.class, () -> agents.deleteAgent(agent.getId(), "0"));

		agents.deleteAgent(agent.getId(), "1");
		MindsphereClientException gone = assertThrows(MindsphereClientException.class,
				() -> agents.getAgentByID(agent.getId()));
		assertEquals(HttpStatus.NOT_FOUND, gone.getHttpStatus());
	}

	/**
	 * Creates three agents, two of which share the prefix "list ". The first name carries double
	 * quotes and braces, so each filter must pass them through intact to match it. The prefix
	 * filter therefore counts 2, and the name-in filter returns both agents, the quoted one first.
	 */
	@Test
	void filtersAndSortsTheList() throws MindsphereException {
		Agent quoted = agents.createAgentWithSharedSecret("entity-1", "list \"quoted\" {x}");
		Agent plain = agents.createAgentWithSharedSecret("entity-1", "list plain");
		agents.createAgentWithSharedSecret("entity-1", "other");

		assertEquals(List.of("list plain"), names(agents.filterAgentsByName("list plain")));
		assertEquals(2, agents.filterAgentsByNameStartsWith("list ").getContent().size());
		assertEquals(List.of(quoted.getName(), plain.getName()),
				names(agents.filterAgentsByNameIn(quoted.getName(), plain.getName())));
		assertEquals(List.of(plain.getId()), agents.filterAgentsByIdIn(plain.getId()).getContent().stream()
				.map(Agent::getId).collect(Collectors.toList()));
		// Called with no names, the in-filter returns null rather than an empty page.
		assertNull(agents.filterAgentsByNameIn());

		// Agents from other tests appear here too, so instead of a fixed list the page is compared
		// with its own names sorted in reverse natural order.
		List<String> sorted = names(agents.sortAgentsByNameDescendening());
		List<String> expected = sorted.stream().sorted(Collections.reverseOrder()).collect(Collectors.toList());
		assertEquals(expected, sorted);
	}

	/**
	 * Follows an RSA agent through its boarding states: the configuration's client id is the agent
	 * id, its profile list is just RSA_3072, and its initial access token is a valid JWT.
	 * Onboarding with a fresh key set changes the status from NOT_ONBOARDED to ONBOARDED, and
	 * offBoard returns OFFBOARDED, which later reads also return.
	 */
	@Test
	void boardingConfigurationStatusAndOffboarding() throws MindsphereException {
		Agent agent = agents.createAgentWithRSA("entity-1", "boarding-agent");
		BoardingConfiguration configuration = boarding.getBoardingConfiguration(agent.getId());
		assertEquals(agent.getId(), configuration.getContent().getClientId());
		assertEquals("acme", configuration.getContent().getTenant());
		assertEquals(List.of("RSA_3072"), configuration.getContent().getClientCredentialProfile());
		assertTrue(JWTTokenUtil.isTokenValid(configuration.getContent().getIat()));
		assertEquals("NOT_ONBOARDED", boarding.getBoardingStatus(agent.getId()).getStatus());

		registration.onBoardAgentWithRSAProfile(configuration.getContent().getIat(), JWKUtil.generateJWK().getKeys());
		assertEquals("ONBOARDED", boarding.getBoardingStatus(agent.getId()).getStatus());
		assertEquals("OFFBOARDED", boarding.offBoard(agent.getId()).getStatus());
		assertEquals("OFFBOARDED", boarding.getBoardingStatus(agent.getId()).getStatus());
	}

	/**
	 * Onboards a shared secret agent and rotates its secret using the registration access token.
	 * Afterwards only the new secret signs an assertion that gets a token; an assertion signed
	 * with the old one ends in a MindsphereServiceException.
	 */
	@Test
	void onboardsAndRotatesSharedSecret() throws MindsphereException {
		Agent agent = agents.createAgentWithSharedSecret("entity-1", "secret-agent");
		ClientIdentifier onboarded = registration.onBoardAgentWithSharedSecretProfile(iat(agent));
		assertEquals(agent.getId(), onboarded.getClientId());
		ClientIdentifier rotated = registration.rotateKeysForSharedSecret(onboarded.getRegistrationAccessToken(),
				agent.getId());
		// Rotation must hand out a different secret; otherwise the refusal checked below would
		// prove nothing.
		assertNotEquals(onboarded.getClientSecret(), rotated.getClientSecret());

		tokens.getAccessToken("client_credentials", ASSERTION_TYPE, JWTTokenUtil
				.getSignedJWTWithDefaultConfiguration(agent.getId(), "acme", SecurityProfileEnum.SHARED_SECRET,
						rotated.getClientSecret()));
		assertThrows(MindsphereServiceException.class, () -> tokens.getAccessToken("client_credentials",
				ASSERTION_TYPE, JWTTokenUtil.getSignedJWTWithDefaultConfiguration(agent.getId(), "acme",
						SecurityProfileEnum.SHARED_SECRET, onboarded.getClientSecret())));
	}

	/**
	 * RSA variant of rotation. Onboarding with the first key pair returns no client secret, and
	 * rotation installs the second pair's public keys under the agent id. After that, only an
	 * assertion signed with the second private key is accepted.
	 */
	@Test
	void onboardsAndRotatesRsaKeys() throws MindsphereException {
		Agent agent = agents.createAgentWithRSA("entity-1", "rsa-agent");
		JWKModel first = JWKUtil.generateJWK();
		ClientIdentifier onboarded = registration.onBoardAgentWithRSAProfile(iat(agent), first.getKeys());
		assertNull(onboarded.getClientSecret());

		JWKModel second = JWKUtil.generateJWK();
		// The rotation body holds the agent id as client id plus the new public key set; the
		// registration access token is passed separately.
		RotationKeys rotation = new RotationKeys();
		rotation.setClient_id(agent.getId());
		rotation.setJwks(second.getKeys().getJwks());
		registration.rotateKeysForRSA(onboarded.getRegistrationAccessToken(), agent.getId(), rotation);

		tokens.getAccessToken("client_credentials", ASSERTION_TYPE, JWTTokenUtil.getSignedJWTWithDefaultConfiguration(
				agent.getId(), "acme", SecurityProfileEnum.RSA_3072, second.getPrivateKey()));
		assertThrows(MindsphereServiceException.class, () -> tokens.getAccessToken("client_credentials",
				ASSERTION_TYPE, JWTTokenUtil.getSignedJWTWithDefaultConfiguration(agent.getId(), "acme",
						SecurityProfileEnum.RSA_3072, first.getPrivateKey())));
	}

	/**
	 * Onboards a shared secret agent and exchanges a signed assertion for an access token whose
	 * subject is the agent id and whose expiry lies in the future. Getting the token also changes
	 * the agent's online status from false to true.
	 */
	@Test
	void agentAccessTokenNeedsAnUntamperedAssertion() throws MindsphereException {
		Agent agent = agents.createAgentWithSharedSecret("entity-1", "token-agent");
		String secret = registration.onBoardAgentWithSharedSecretProfile(iat(agent)).getClientSecret();
		assertEquals(Boolean.FALSE, agents.getAgentOnlineStatus(agent.getId()).getIsOnline());
		String assertion = JWTTokenUtil.getSignedJWTWithDefaultConfiguration(agent.getId(), "acme",
				SecurityProfileEnum.SHARED_SECRET, secret);

		AccessToken token = tokens.getAccessToken("client_credentials", ASSERTION_TYPE, assertion);
		assertEquals("Bearer", token.getTokenType());
		assertEquals(agent.getId(), JWT.decode(token.getAccessToken()).getSubject());
		// Compared with the current time because the value is an instant, not a duration.
		assertTrue(token.getExpiresIn() > System.currentTimeMillis());
		assertEquals(Boolean.TRUE, agents.getAgentOnlineStatus(agent.getId()).getIsOnline());

		// A compact JWT has the form header.payload.signature; reversing only the signature leaves
		// the first two parts intact, so the signature check alone must refuse it, with 401 and
		// invalid_client.
		String[] parts = assertion.split("\\.");
		String tampered = parts[0] + "." + parts[1] + "." + new StringBuilder(parts[2]).reverse();
		MindsphereServiceException refused = assertThrows(MindsphereServiceException.class,
				() -> tokens.getAccessToken("client_credentials", ASSERTION_TYPE, tampered));
		assertEquals(HttpStatus.UNAUTHORIZED, refused.getHttpStatus());
		assertEquals("invalid_client", refused.getErrorStatusCode());

		// Each refused call closes its connection, so refusals leave no sockets open.
		UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// The baseline is taken after the first refusal. The cast to the Unix bean means this
		// check needs a JVM that provides that bean; on others the cast throws ClassCastException.
		long openFiles = system.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++) {
			assertThrows(MindsphereServiceException.class,
					() -> tokens.getAccessToken("client_credentials", ASSERTION_TYPE, tampered));
		}
		// Twenty refusals that each kept a descriptor open would raise the count by at least 20,
		// so staying below baseline plus 20 shows that some were closed; descriptors opened
		// elsewhere meanwhile also count.
		assertTrue(system.getOpenFileDescriptorCount() < openFiles + 20);
	}

	/**
	 * Drives the one-call client. From just an entity id it creates a shared secret agent and
	 * obtains its token, with a generated name that starts with the tenant followed by _agent_;
	 * the RSA path also yields the public key set. A token for an existing agent keeps that
	 * agent's id and profile, and the saved client secret, together with the tenant and agent id,
	 * obtains a fresh token.
	 */
	@Test
	void defaultSettingClientObtainsAccessTokens() throws MindsphereException {
		AgentsDefaultSettingClient client = AgentsDefaultSettingClient.builder().restClientConfig(config)
				.mindsphereCredentials(credentials).build();
		CreatedObjects shared = client.getAccessTokenWithSharedSecret("entity-9");
		assertEquals(SecurityProfileEnum.SHARED_SECRET, shared.getSecurityProfile());
		assertEquals("entity-9", shared.getAssetId());
		assertEquals("acme", shared.getTenant());
		assertTrue(shared.getAgentName().startsWith("acme_agent_"));
		assertNotNull(shared.getAccessToken());

		CreatedObjects rsa = client.getAccessTokenWithRSA("entity-9");
		assertEquals(SecurityProfileEnum.RSA_3072, rsa.getSecurityProfile());
		assertNotNull(rsa.getJwkPublicKey());
		assertNotNull(rsa.getAccessToken());

		Agent existing = agents.createAgentWithRSA("entity-9", "existing-agent");
		CreatedObjects forAgent = client.getAccessTokenForAgent(existing.getId());
		assertEquals(existing.getId(), forAgent.getAgentId());
		assertEquals(SecurityProfileEnum.RSA_3072, forAgent.getSecurityProfile());

		AccessToken again = client.getAccessTokenAfterOnBoardedWithSharedSecret(shared.getAgentId(), "acme",
				shared.getClientSecret());
		assertNotNull(again.getAccessToken());
	}

	/**
	 * A new agent reads back eTag 0 before any configuration is written; creating one yields eTag
	 * 1, and the stored values read back. A second create is refused, while an update with the
	 * current eTag 1 replaces the configuration id.
	 */
	@Test
	void dataSourceConfigurationIsCreatedReadAndUpdated() throws MindsphereException {
		DataSourceConfigurationClient client = DataSourceConfigurationClient.builder().restClientConfig(config)
				.mindsphereCredentials(credentials).build();
		Agent agent = agents.createAgentWithSharedSecret("entity-1", "datasource-agent");
		assertEquals("0", client.getDataSourceConfiguration(agent.getId()).getETag());

		DataPoint point = new DataPoint();
		point.setId("dp1");
		point.setName("temperature");
		point.setType("DOUBLE");
		point.setUnit("C");
		DataSource source = new DataSource();
		source.setName("sensors");
		source.setDataPoints(List.of(point));
		DataSourceConfigurationInput input = new DataSourceConfigurationInput();
		input.setConfigurationId("config-1");
		input.setDataSources(List.of(source));
		assertEquals("1", client.createDataSourceConfiguration(agent.getId(), input).getETag());

		DataSourceConfiguration read = client.getDataSourceConfiguration(agent.getId());
		assertEquals("config-1", read.getConfigurationId());
		assertEquals("C", read.getDataSources().get(0).getDataPoints().get(0).getUnit());

		// Reuses the same input object, so only the configuration id differs between the refused
		// create and the update.
		input.setConfigurationId("config-2");
		assertThrows(MindsphereClientException.class, () -> client.createDataSourceConfiguration(agent.getId(), input));
		assertEquals("config-2", client.updateDataSourceConfiguration(agent.getId(), input, "1").getConfigurationId());
	}
}
