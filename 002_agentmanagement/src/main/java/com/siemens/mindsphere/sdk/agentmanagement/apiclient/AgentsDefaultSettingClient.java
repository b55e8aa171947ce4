package com.siemens.mindsphere.sdk.agentmanagement.apiclient;

import com.siemens.mindsphere.sdk.agentmanagement.constants.AgentManagementConstants;
import com.siemens.mindsphere.sdk.agentmanagement.model.AccessToken;
import com.siemens.mindsphere.sdk.agentmanagement.model.Agent;
import com.siemens.mindsphere.sdk.agentmanagement.model.Agent.SecurityProfileEnum;
import com.siemens.mindsphere.sdk.agentmanagement.model.AgentInput;
import com.siemens.mindsphere.sdk.agentmanagement.model.BoardingConfiguration;
import com.siemens.mindsphere.sdk.agentmanagement.model.ClientIdentifier;
import com.siemens.mindsphere.sdk.agentmanagement.model.CreatedObjects;
import com.siemens.mindsphere.sdk.agentmanagement.model.JWKModel;
import com.siemens.mindsphere.sdk.agentmanagement.util.AgentsDefaultSettingClientUtil;
import com.siemens.mindsphere.sdk.agentmanagement.util.ClientFactory;
import com.siemens.mindsphere.sdk.agentmanagement.util.JWKUtil;
import com.siemens.mindsphere.sdk.agentmanagement.util.JWTTokenUtil;
import com.siemens.mindsphere.sdk.auth.TokenUtility;
import com.siemens.mindsphere.sdk.core.MindsphereAPIClient;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereServiceException;

import java.security.SecureRandom;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * This client holds methods to obtain access token. This client utilizes other client classes internally like AgentsClient, BoardingClient etc.
 * Custom AgentsDefaultSettingClient is built using application credentials.
 *
 */
public class AgentsDefaultSettingClient extends MindsphereAPIClient {

	private static final Logger LOGGER = LoggerFactory.getLogger(AgentsDefaultSettingClient.class);

	/**
	 * This method first creates agent with the specified entity ID unless an
	 * agent ID is given. It then fetches onboarding config using the boarding
	 * client and if fetched onboarding config has iat, it obtains keys for
	 * client assertion generation. Using updated credentials, it invokes the access
	 * token client method to obtain access token.
	 * 
	 * @param entityId
	 * @return CreatedObjects
	 * @throws MindsphereException
	 */
	private CreatedObjects getAccessToken(String entityId, String agentID, String tenant,
			SecurityProfileEnum securityProfile, String agentName) throws MindsphereException {

		LOGGER.info("AgentsDefaultSettingClient.getAccessToken() invoked.");

		// Fetch required clients
		AgentsClient agentClient = ClientFactory.getAgentClient(restClientConfig, credentials);
		// All four clients are built from this client's own restClientConfig and credentials, so
		// every call below runs as the same application.
		BoardingClient boardingClient = ClientFactory.getBoardingClient(restClientConfig, credentials);
		AccessTokenClient tokenClient = ClientFactory.getTokenClient(restClientConfig, credentials);
		RegistrationClient registrationClient = ClientFactory.getRegistrationClient(restClientConfig, credentials);

		// Fetch tenant from current token if tenant is null
		if (tenant == null) {
			// Without an explicit tenant, the tenant is read from the "ten" claim of the token
			// these credentials obtain. It is needed below for the generated agent name and for
			// the client assertion.
			String jwt = TokenUtility.getAuthorizationToken(restClientConfig, credentials);
			tenant = JWTTokenUtil.decodeJWT(jwt).get("ten").toString();
		}

		// Create Agent
		Agent createdAgent = null;
		// With no agent ID a new agent is created for entityId. Otherwise the existing agent is
		// only read, so createdAgent is set on both paths.
		if (agentID == null) {
			AgentInput agent = new AgentInput();
			agent.setEntityId(entityId);
			// A missing name becomes the tenant in lower case plus a random suffix from 0 to 2047.
			// For example, tenant "Tenant1" gives "tenant1_agent_517". Only 2048 suffixes exist,
			// so two generated names can still clash.
			if (agentName != null) {
				agent.setName(agentName);
			} else {
				// generate agent name with random integer to ensure uniqueness
				agent.setName(tenant.toLowerCase() + "_agent_" + (new SecureRandom().nextInt(AgentManagementConstants.TWO_KB_KEY)));
			}
			// The requested profile is only sent with the new agent. The profile used for
			// onboarding later comes from the boarding configuration, not from this argument.
			agent.setSecurityProfile(securityProfile);
			createdAgent = agentClient.createAgent(agent);
			// From here on agentID is set, which getBoardingConfiguration requires.
			agentID = createdAgent.getId();
		}

		else {
			createdAgent = agentClient.getAgentByID(agentID);
		}

		// The boarding configuration is fetched at most three times, until its content carries an
		// iat. Each miss sleeps 200 ms before the counter rises. The third miss throws
		// REQUEST_TIMEOUT after about 600 ms of waiting, so the loop never ends through its own
		// condition.
		int retryCounter = 0;
		BoardingConfiguration boardingConfig = null;
		while (retryCounter < AgentManagementConstants.MAX_RETRY) {
			boardingConfig = boardingClient.getBoardingConfiguration(agentID);
			if (boardingConfig.getContent() != null && boardingConfig.getContent().getIat() != null) {
				break;
			}

			try {
				Thread.sleep(AgentManagementConstants.WAIT_TIME_BEFORE_BOARDING_CONFIGURATION);
			} catch (InterruptedException e) {
				// The interrupt flag is restored before throwing so callers further up can still
				// see the interruption.
				Thread.currentThread().interrupt();
				throw new MindsphereServiceException("Process interrupted while waiting for boarding configuration.",
						HttpStatus.REQUEST_TIMEOUT);
			}

			if (++retryCounter == AgentManagementConstants.MAX_RETRY) {
				throw new MindsphereServiceException(
						"Boarding configuration can not be obtained within configured retries.",
						HttpStatus.REQUEST_TIMEOUT);
			}
		}

		// On receiving request on boarding config, get agent credentials
		if (boardingConfig == null || boardingConfig.getContent() == null || boardingConfig.getContent().getIat() == null
				|| boardingConfig.getContent().getClientCredentialProfile() == null) {
			// The loop only exits with content and iat present, so at this point only a missing
			// client credential profile can fail this check.
			throw new MindsphereServiceException("Issue occured while fetching boarding config",
					HttpStatus.INTERNAL_SERVER_ERROR);
		}

		// Only the first listed profile is used, and an empty list throws
		// IndexOutOfBoundsException. This value replaces the securityProfile argument, which is
		// why callers may pass null for an existing agent.
		String profileOnboarding = boardingConfig.getContent().getClientCredentialProfile().get(0);
		// Populate securityProfile value from onboarding response
		if (profileOnboarding.equals("SHARED_SECRET")) {
			securityProfile = SecurityProfileEnum.SHARED_SECRET;
		} else {
			// Any profile string other than "SHARED_SECRET" falls through to RSA_3072.
			securityProfile = SecurityProfileEnum.RSA_3072;
		}

		JWKModel jwkModel = null;
		ClientIdentifier clientIdentifier = null;
		Object encryptionKey = null;

		// Using boarding config obtain keys or client credentials using registration
		// client
		if (securityProfile.equals(SecurityProfileEnum.SHARED_SECRET)) {
			// Shared secret: onboarding sends no keys. The client secret returned by registration
			// becomes the key that signs the assertion.
			clientIdentifier = registrationClient.onBoardAgent(boardingConfig.getContent().getIat(), new HashMap<>());
			encryptionKey = clientIdentifier.getClientSecret();
		} else {
			// RSA: a fresh key pair is generated on every call. Only the public keys go to
			// registration, and the private key is kept here to sign the assertion.
			jwkModel = JWKUtil.generateJWK();
			clientIdentifier = registrationClient.onBoardAgent(boardingConfig.getContent().getIat(), jwkModel.getKeys());
			encryptionKey = jwkModel.getPrivateKey();
		}

		// Generate signed client assertion
		String clientAssertion = JWTTokenUtil.getSignedJWTWithDefaultConfiguration(agentID, tenant, securityProfile,
				encryptionKey);

		// Get access token using token client and populate the response
		AccessToken accessToken = tokenClient.getAccessToken("client_credentials",
				"urn:ietf:params:oauth:client-assertion-type:jwt-bearer", clientAssertion);

		// Return created objects(agent,access token etc.) mapped to response
		return AgentsDefaultSettingClientUtil.populateCreatedObjects(createdAgent, securityProfile, tenant,
				encryptionKey.toString(), jwkModel, clientIdentifier, accessToken);
	}

	/**
	 * Builder class to instantiate AgentsDefaultSettingClient object.
	 *
	 */
	public static class ClientBuilder extends Builder<ClientBuilder> {
		@Override
		public AgentsDefaultSettingClient build() {
			return new AgentsDefaultSettingClient(this);
		}
	}

	public AgentsDefaultSettingClient(ClientBuilder builder) {
		super(builder);
	}

	public static ClientBuilder builder() {
		return new ClientBuilder();
	}

	/**
	 * This overloaded method creates access token using default configured security
	 * profile.
	 * 
	 * @param entityID
	 * @return CreatedObjects
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessToken(String entityID) throws MindsphereException {
		// SHARED_SECRET applies only to the new agent. The profile actually used is the one in the
		// boarding configuration.
		return getAccessToken(entityID, null, null, SecurityProfileEnum.SHARED_SECRET, null);
	}

	/**
	 * Creates new agent with security profile as SHARED_SECRET
	 * 
	 * @param entityID
	 * @return
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessTokenWithSharedSecret(String entityID) throws MindsphereException {
		return getAccessToken(entityID);
	}

	/**
	 * Creates new agent with security profile as RSA_3072
	 * 
	 * @param entityID
	 * @return
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessTokenWithRSA(String entityID) throws MindsphereException {
		return getAccessToken(entityID, null, null, SecurityProfileEnum.RSA_3072, null);
	}

	/**
	 * Fetches onboarding details for the existing agent, onboards it and creates
	 * access token.
	 * 
	 * @param agentID
	 * @return
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessTokenForAgent(String agentID) throws MindsphereException {
		// A null profile is accepted here because an existing agent's profile is always taken from
		// its boarding configuration.
		return getAccessToken(null, agentID, null, null, null);
	}

	/**
	 * Creates agent for the passed entity ID and tenant
	 * 
	 * @param entityID
	 * @return
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessTokenForEntity(String entityID, String tenant) throws MindsphereException {
		return getAccessToken(entityID, null, tenant, SecurityProfileEnum.SHARED_SECRET, null);
	}

	/**
	 * Fetches onboarding details for the existing agent, onboards it and creates
	 * access token.
	 * 
	 * @param agentID
	 * @return
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessTokenForAgent(String agentID, String tenant) throws MindsphereException {
		return getAccessToken(null, agentID, tenant, SecurityProfileEnum.SHARED_SECRET, null);
	}

	/**
	 * This overloaded method creates access token using onBoarding config object.
	 * 
	 * @param onboardingConfig
	 * @return CreatedObjects
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessTokenWithOnBoardingConfig(BoardingConfiguration onboardingConfig)
			throws MindsphereException {

		if (onboardingConfig.getContent() != null) {
			// The client ID in the configuration is used as the agent ID.
			String agentId = onboardingConfig.getContent().getClientId();
			String tenant = onboardingConfig.getContent().getTenant();
			// Only the first profile is read, and an empty list throws. The profile chosen here is
			// passed on but then replaced by the one the server returns for the agent.
			String profile = onboardingConfig.getContent().getClientCredentialProfile().get(0);
			if (profile.equals(SecurityProfileEnum.SHARED_SECRET.toString())) {
				return getAccessToken(null, agentId, tenant, SecurityProfileEnum.SHARED_SECRET, null);
			} else {
				return getAccessToken(null, agentId, tenant, SecurityProfileEnum.RSA_3072, null);

			}
		} else {
			// Without content there is no agent ID, so the call fails as a client error with
			// PRECONDITION_FAILED.
			LOGGER.error("Onboarding configuration object is not set properly");
			throw new MindsphereClientException("Onboarding configuration object is not set properly",
					HttpStatus.PRECONDITION_FAILED);

		}
	}

	/**
	 * Creates access token for already created agent.
	 * 
	 * @param agentID
	 * @return
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessTokenDuringStatusOnBoarding(String agentID) throws MindsphereException {
		return getAccessTokenForAgent(agentID);
	}

	/**
	 * Returns the access token after onboarding with Shared Secret
	 * 
	 * @param agentID
	 * @param tenant
	 * @param clientSecret
	 * @return
	 * @throws MindsphereException
	 */
	public AccessToken getAccessTokenAfterOnBoardedWithSharedSecret(String agentID, String tenant, String clientSecret)
			throws MindsphereException {

		// No onboarding happens here. The agent has to be onboarded already, and clientSecret has
		// to be the secret registration issued for it.
		AccessTokenClient tokenClient = ClientFactory.getTokenClient(restClientConfig, credentials);

		// Return access token response
		return tokenClient.getAccessToken("client_credentials", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer",
				JWTTokenUtil.getSignedJWTWithDefaultConfiguration(agentID, tenant,
						Agent.SecurityProfileEnum.SHARED_SECRET, clientSecret));
	}

	/**
	 * Generates the JWK keys to be used in RSA profile
	 * 
	 * @return
	 * @throws MindsphereClientException
	 */
	public JWKModel getKeysForRSAProfile() throws MindsphereClientException {
		// Each call yields new keys, and nothing is stored on this client.
		return JWKUtil.generateJWK();
	}

	/**
	 * Returns the client assertion JWT for RSA Profile
	 * 
	 * @param agentID
	 * @param tenant
	 * @return
	 * @throws MindsphereClientException
	 */
	public String getClientAssertionForRSAProfile(String agentID, String tenant) throws MindsphereClientException {
		return JWTTokenUtil.getSignedJWTWithDefaultConfiguration(agentID, tenant,
				Agent.SecurityProfileEnum.RSA_3072, null);
	}

	/**
	 * Returns client assertion for Shared Secret profile
	 * 
	 * @param agentID
	 * @param tenant
	 * @param clientSecret
	 * @return
	 * @throws MindsphereClientException
	 */
	public String getClientAssertionForSharedSecret(String agentID, String tenant, String clientSecret)
			throws MindsphereClientException {
		return JWTTokenUtil.getSignedJWTWithDefaultConfiguration(agentID, tenant,
				Agent.SecurityProfileEnum.SHARED_SECRET, clientSecret);
	}

	/**
	 * Overloaded method to pass agent name & security profile
	 * 
	 * @param entityId
	 * @param agentName
	 * @return CreatedObjects
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessToken(String entityId, String agentName, SecurityProfileEnum securityProfile)
			throws MindsphereException {
		// A null agentName falls back to the generated tenant-based name.
		return getAccessToken(entityId, null, null, securityProfile, agentName);
	}

	/**
	 * Overloaded method to pass agent name
	 * 
	 * @param entityId
	 * @param agentName
	 * @return CreatedObjects
	 * @throws MindsphereException
	 */
	public CreatedObjects getAccessToken(String entityId, String agentName) throws MindsphereException {
		return getAccessToken(entityId, null, null, SecurityProfileEnum.SHARED_SECRET, agentName);
	}

	/**
	 * Gets access token from client assertion.
	 * 
	 * @param clientAssertion
	 * @return AccessToken
	 * @throws MindsphereException
	 */
	public AccessToken getAccessTokenFromClientAssertion(String clientAssertion) throws MindsphereException {
		// Fetch required clients
		AccessTokenClient tokenClient = ClientFactory.getTokenClient(restClientConfig, credentials);
		// Get access token using token client and populate the response
		return tokenClient.getAccessToken("client_credentials", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer",
				clientAssertion);
	}

}
