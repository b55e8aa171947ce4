/*
 * Creates the API clients of the agent management module, each from the same REST settings and
 * credentials. Every method builds a fresh client through that client's builder, and nothing is
 * cached. Two calls with the same arguments therefore give two separate clients that share the
 * same config and credential objects.
 */
package com.siemens.mindsphere.sdk.agentmanagement.util;

import com.siemens.mindsphere.sdk.agentmanagement.apiclient.AccessTokenClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.AgentsClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.BoardingClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.DataSourceConfigurationClient;
import com.siemens.mindsphere.sdk.agentmanagement.apiclient.RegistrationClient;
import com.siemens.mindsphere.sdk.core.MindsphereCredentials;
import com.siemens.mindsphere.sdk.core.RestClientConfig;

public class ClientFactory {

	/**
	 * Only static factory methods are offered; the private constructor stops instances from being
	 * made.
	 */
	private ClientFactory() {

	}

	/**
	 * A null config or null credentials argument is passed straight to the builder, and the
	 * builder decides whether it is accepted.
	 */
	public static AgentsClient getAgentClient(RestClientConfig config, MindsphereCredentials cred) {
		return AgentsClient.builder().restClientConfig(config).mindsphereCredentials(cred).build();
	}
	
	public static BoardingClient getBoardingClient(RestClientConfig config, MindsphereCredentials cred) {
		return BoardingClient.builder().restClientConfig(config).mindsphereCredentials(cred).build();		
	}
	

	public static RegistrationClient getRegistrationClient(RestClientConfig config, MindsphereCredentials cred) {		
		return RegistrationClient.builder().restClientConfig(config).mindsphereCredentials(cred).build();		
	}
	
	
	public static AccessTokenClient getTokenClient(RestClientConfig config, MindsphereCredentials cred) {		
		return AccessTokenClient.builder().restClientConfig(config).mindsphereCredentials(cred).build();		
	}
	
	public static DataSourceConfigurationClient getDataSourceConfigurationClient(RestClientConfig config, MindsphereCredentials cred) {		
		return DataSourceConfigurationClient.builder().restClientConfig(config).mindsphereCredentials(cred).build();		
	}
}
