package com.siemens.mindsphere.sdk.agentmanagement.apiclient;

import com.siemens.mindsphere.sdk.agentmanagement.constants.AgentManagementConstants;
import com.siemens.mindsphere.sdk.agentmanagement.model.Agent;
import com.siemens.mindsphere.sdk.agentmanagement.model.AgentInput;
import com.siemens.mindsphere.sdk.agentmanagement.model.AgentUpdate;
import com.siemens.mindsphere.sdk.agentmanagement.model.AgentsList;
import com.siemens.mindsphere.sdk.agentmanagement.model.OnlineStatus;
import com.siemens.mindsphere.sdk.core.ApiInvoker;
import com.siemens.mindsphere.sdk.core.InvokerConfig;
import com.siemens.mindsphere.sdk.core.MindsphereAPIClient;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The Class AgentsClient.
 * This client is responsible to communicate with AgentManagement 3 version Services.
 * This Client supports performing CRUD operations on MindConnect Agents.
 * This contains various utility apis to help users easily query agents as per their use-cases
 */
public class AgentsClient extends MindsphereAPIClient {
    
    /** Base path for all the agent management requests */
    private String basePath = "/api/agentmanagement/v3";
    
    /** SLF4J Logging */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(AgentsClient.class);
    
    /** The api invoker. */
    private ApiInvoker apiClient = new ApiInvoker();
    
    
    
    /**
     * The only thing this builder adds is a build() method that returns an AgentsClient.
     */
    public static class ClientBuilder extends Builder<ClientBuilder> {

	   @Override
	   public AgentsClient build() {
		  return new AgentsClient(this);
	   }
    }

    /**
     * Instantiates a new agents client.
     *
     * @param builder the builder
     */
    public AgentsClient(ClientBuilder builder) {
	   // The connection and credential setup is taken from the builder by the parent class.
	   super(builder);
    }

    /**
     * Builder.
     *
     * @return the client builder
     */
    public static ClientBuilder builder() {
	   return new ClientBuilder();
    }
    
    /**
     * This method can be used to get list of all existing agents in the tenant.
     * 
     * @param filter <b>[optional]</b> filter query param
     * @param pageSize <b>[optional]</b> pageSize query param is a number to show particular number of AgentsList
     * @param page <b>[optional]</b> page query param is a number to identify the page of the data
     * @param sort <b>[optional]</b> sort query param
     * @return the all agents
     * @throws MindsphereException the mindsphere exception
     */
    public AgentsList getAllAgents(String filter, Integer pageSize, Integer page, String sort) throws MindsphereException{
    	
    	// This is the single request path for every filter and sort helper below. Each of them
    	// passes null for the arguments it does not use.
    	LOGGER.info("AgentsClient.getAllAgents() invoked.");
	    
    	Object postBody = null;
		String path = UriComponentsBuilder.
				fromPath(this.basePath+"/agents").
				build().toUriString();
	    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();	
		
		HttpHeaders headerParams = new HttpHeaders();
	
	    MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();
	    queryParams.putAll(apiClient.parameterToMultiValueMap(null, "filter", filter));
	    // The pageSize argument is sent under the query name "size", not "pageSize".
	    queryParams.putAll(apiClient.parameterToMultiValueMap(null, "size", pageSize));
	    queryParams.putAll(apiClient.parameterToMultiValueMap(null, "page", page));
	    queryParams.putAll(apiClient.parameterToMultiValueMap(null, "sort", sort));

	    // Every request asks for a JSON response and declares a JSON content type, even when there
	    // is no body to send.
	    final String[] accepts = {"application/json"};
	    final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
	    final String[] contentTypes = {"application/json"};
	    final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

        InvokerConfig config = populateInvokerConfig();

       
        // The type reference carries the generic type AgentsList at runtime so the response can be
        // mapped to it.
        ParameterizedTypeReference<AgentsList> returnType = new ParameterizedTypeReference<AgentsList>() {};
        
        LOGGER.info("AgentsClient.getAllAgents() --> Proceeding for API Invoker");
        
        return apiClient.invokeAPI(config, path, HttpMethod.GET, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);
    }
    
    /**
     * Deletes an agent from the tenant by ID. The ETag is sent in the If-Match header of the request.
     * 
     * @param agentId <b>[required]</b> the agent id to be deleted
     * @param ifMatch <b>[required]</b> * If-Match header 
     * @throws MindsphereException the mindsphere exception
     */
    public void deleteAgent(String agentId, String ifMatch) throws MindsphereException{
    	
    	LOGGER.info("AgentsClient.deleteAgent() invoked.");
	    
        
        // The id is checked before the ETag, so when both are missing the id error is the one
        // reported.
        if (agentId == null) {
	        throw new MindsphereClientException(
	          "The required parameter 'id' is missing, when calling  deleteAgent", HttpStatus.BAD_REQUEST);
	    }
        if (ifMatch == null) {
	        throw new MindsphereClientException(
	          "The required parameter 'ifMatch' is missing, when calling  deleteAgent", HttpStatus.BAD_REQUEST);
	    }
        
        Object postBody = null;
        
        final Map<String, Object> uriVariables = new HashMap<String, Object>();
        uriVariables.put("id", agentId);

		// buildAndExpand replaces {id} with the value stored under the key "id". The key must
		// match the placeholder name.
		String path = UriComponentsBuilder.fromPath(this.basePath+"/agents/{id}")
				.buildAndExpand(uriVariables).toUriString();
	    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();	
		
		HttpHeaders headerParams = new HttpHeaders();
	
	    MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

	    // The ETag goes in the If-Match header. The null check above guarantees the header is
	    // always present for a delete.
	    headerParams.add("If-Match", apiClient.parameterToString(ifMatch));
	    final String[] accepts = {"application/json"};
	    final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
	    final String[] contentTypes = {"application/json"};
	    final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

        InvokerConfig config = populateInvokerConfig();

       
        // The Void type reference means the DELETE response body is not mapped to any model.
        ParameterizedTypeReference<Void> returnType = new ParameterizedTypeReference<Void>() {};
        
        LOGGER.info("AgentsClient.deleteAgent() --> Proceeding for API Invoker");
        
         apiClient.invokeAPI(config, path, HttpMethod.DELETE, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);
    }
    
    /**
     * This method can be used to get information concerning a particular agent by Id.
     * 
     * @param agentId <b>[required]</b> the agent id
     * @return the {@link Agent}
     * @throws MindsphereException the mindsphere exception
     */
    public Agent getAgentByID(String agentId) throws MindsphereException {
    	LOGGER.info("AgentsClient.getAgentByID() invoked.");
    	  
       
    	  
        // A null id is rejected locally with BAD_REQUEST before the path is expanded.
        if (agentId == null) {
          throw new MindsphereClientException(
              "The required parameter 'id' is missing, when calling  getAgentByID", HttpStatus.BAD_REQUEST);
        }
        
      
    	 Object postBody = null;
        
    	  final Map<String, Object> uriVariables = new HashMap<String, Object>();
    	  uriVariables.put("id", agentId);


    	  String path = UriComponentsBuilder.
    			  fromPath(this.basePath+"/agents/{id}").
    			  buildAndExpand(uriVariables).toUriString();

    	  MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();

    	  HttpHeaders headerParams = new HttpHeaders();

    	  MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

    	 
    	  final String[] accepts = {"application/json"};
    	  final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
    	  final String[] contentTypes = {"application/json"};
    	  final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

    	  InvokerConfig config = populateInvokerConfig();

    	 
    	  ParameterizedTypeReference<Agent> returnType = new ParameterizedTypeReference<Agent>() {};
    	  
    	  LOGGER.info("AgentsClient.getAgentByID() --> Proceeding for API Invoker");
    	  
    	  return apiClient.invokeAPI(config, path, HttpMethod.GET, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);
    }
    
    /**
     * This method can be used to update an agent.
     *
     * @param agentId <b>[required]</b> the agent id to be updated
     * @param agentUpdate <b>[required]</b> updateAgentRequest as per {@link AgentUpdate}
     * @param ifMatch <b>[required]</b> * If-Match header
     * @return {@link Agent} after it is updated
     * @throws MindsphereException the mindsphere exception
     */
    public Agent updateAgent(String agentId, AgentUpdate agentUpdate, String ifMatch) throws MindsphereException{
    	
      LOGGER.info("AgentsClient.updateAgent() invoked.");
      
        
      // The checks run in the order id, body, then ETag. The first missing one determines the
      // error message.
      if (agentId == null) {
	        throw new MindsphereClientException(
	          "The required parameter 'id' is missing, when calling  updateAgent", HttpStatus.BAD_REQUEST);
      }
	    
      
      if (agentUpdate == null) {
	        throw new MindsphereClientException(
	          "The required parameter 'agent' is missing, when calling  updateAgent", HttpStatus.BAD_REQUEST);
      }
	    
      if (ifMatch == null) {
	        throw new MindsphereClientException(
	          "The required parameter 'ifMatch' is missing, when calling  updateAgent", HttpStatus.BAD_REQUEST);
      }
      
      
      // The AgentUpdate model is sent as the PUT body.
      Object postBody = agentUpdate;
      
      
      final Map<String, Object> uriVariables = new HashMap<String, Object>();
      uriVariables.put("id", agentId);
      

      String path = UriComponentsBuilder.fromPath(this.basePath+"/agents/{id}").buildAndExpand(uriVariables).toUriString();
	    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();	
		
		HttpHeaders headerParams = new HttpHeaders();
	
	    MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

	    // The ETag goes in the If-Match header of the PUT. The agent id, the update body and the
	    // ETag must all be non-null before the request is built.
	    headerParams.add("If-Match", apiClient.parameterToString(ifMatch));
	    final String[] accepts = {"application/json"};
	    final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
	    final String[] contentTypes = {"application/json"};
	    final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

        InvokerConfig config = populateInvokerConfig();

       
        ParameterizedTypeReference<Agent> returnType = new ParameterizedTypeReference<Agent>() {};
        
        LOGGER.info("AgentsClient.updateAgent() --> Proceeding for API Invoker");
        
        return apiClient.invokeAPI(config, path, HttpMethod.PUT, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);
    }
    
    /**
     * This method can be used to get the online status of a particular agent by Id.
     *
     * @param agentId [required] the agent's online status id
     * @return the {@link OnlineStatus}
     * @throws MindsphereException the mindsphere exception
     */
    public OnlineStatus getAgentOnlineStatus(String agentId) throws MindsphereException{
    	LOGGER.info("AgentsClient.getAgentOnlineStatus() invoked.");
	    
     
        
        // A null id is rejected locally before the status path is expanded.
        if (agentId == null) {
	        throw new MindsphereClientException(
	          "The required parameter 'id' is missing, when calling  getAgentOnlineStatus", HttpStatus.BAD_REQUEST);
	    }
	    
        Object postBody = null;
      
        
        final Map<String, Object> uriVariables = new HashMap<String, Object>();
        uriVariables.put("id", agentId);

		// The id is placed between /agents/ and /status. For id 123 the path is
		// /api/agentmanagement/v3/agents/123/status.
		String path = UriComponentsBuilder.fromPath(this.basePath+"/agents/{id}"+"/status")
				.buildAndExpand(uriVariables).toUriString();
	    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();	
		
		HttpHeaders headerParams = new HttpHeaders();
	
	    MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

	    final String[] accepts = {"application/json"};
	    final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
	    final String[] contentTypes = {"application/json"};
	    final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

        InvokerConfig config = populateInvokerConfig();

       
        ParameterizedTypeReference<OnlineStatus> returnType = new ParameterizedTypeReference<OnlineStatus>() {};
        
        LOGGER.info("AgentsClient.getAgentOnlineStatus() --> Proceeding for API Invoker");
        
        return apiClient.invokeAPI(config, path, HttpMethod.GET, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);
    }
    
    /**
     * This method can be used to create an agent.
     * 
     * <b>Precondition to provide valid {@link AgentInput} as below :
     * 
     * 1. {@link AgentInput} param is not null.
     * 2. {@link AgentInput#getEntityId()} param is not null.
     * 3. {@link AgentInput#getName()} param is not null and at most 128 characters.
     * 
     * @param agentInput <b>[required]</b> valid {@link AgentInput} parameter
     * @return {@link Agent} is valid {@link AgentInput} is provided
     * @throws MindsphereException defines a generic exception which can be thrown from SDK client
     */
    public Agent createAgent(AgentInput agentInput) throws MindsphereException{
    	
    	LOGGER.info("AgentsClient.createAgent() invoked.");
	    
        // These checks run before any request is built. Invalid input fails locally with a
        // MindsphereClientException carrying BAD_REQUEST, and the service is never called.
        if (agentInput == null) {
	        throw new MindsphereClientException(
	          "The required parameter 'agent' is missing, when calling  createAgent", HttpStatus.BAD_REQUEST);
	    }
	    
        // Only null is rejected here. An empty entity id is passed on to the service.
        if (agentInput.getEntityId() == null) {
        	throw new MindsphereClientException(
    	          "The required parameter 'entity Id' is missing, when calling  createAgent", HttpStatus.BAD_REQUEST);
        }
        
       // The bound is inclusive: a 128-character name passes and a 129-character name is rejected.
       // A null name is rejected too. The name is checked after the entity id, so when both are
       // invalid the entity id error is the one reported.
       if ((agentInput.getName() == null) || (!(agentInput.getName().length() <= AgentManagementConstants.MAX_NAME_LENGTH))) {
	        throw new MindsphereClientException(
	          "The required parameter 'agent Name' should be provided which is less than 128 characters.", HttpStatus.BAD_REQUEST);
	    }
	    
       // The validated AgentInput is sent as the POST body.
       Object postBody = agentInput;
      
       String path = UriComponentsBuilder.
				fromPath(this.basePath+"/agents").
				build().toUriString();
	    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();	
		
		HttpHeaders headerParams = new HttpHeaders();
	
	    MultiValueMap<String, Object> formParams = new LinkedMultiValueMap<String, Object>();

	    final String[] accepts = {"application/json"};
	    final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
	    final String[] contentTypes = {"application/json"};
	    final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

        InvokerConfig config = populateInvokerConfig();

       
        ParameterizedTypeReference<Agent> returnType = new ParameterizedTypeReference<Agent>() {};
        
        LOGGER.info("AgentsClient.createAgent() --> Proceeding for API Invoker");
        
        return apiClient.invokeAPI(config, path, HttpMethod.POST, queryParams, postBody, headerParams, formParams, accept, contentType, returnType);
    }
    
    /**
     * It is utility method, which needs entityId and agent name to create agent for SHARED_SECRET. Rest of the fields for {@link AgentInput} are set internally.
     * Calls {@link AgentsClient#createAgent(AgentInput)} to create the desired behaviour.
     *
     * @param entityId the entity id
     * @param agentName the agent name
     * @return Agent which is created
     */
    public Agent createAgentWithSharedSecret(String entityId, String agentName) throws MindsphereException {
    	
    	// Only the security profile, entity id and name are set. Null or over-long arguments are
    	// still caught by the checks in createAgent.
    	AgentInput agentInput = new AgentInput();
    	agentInput.securityProfile(Agent.SecurityProfileEnum.SHARED_SECRET);
    	agentInput.setEntityId(entityId);
    	agentInput.setName(agentName);
    	
    	return createAgent(agentInput);
    }
    
    /**
     * It is utility method, which needs entityId and agent name to create agent for RSA_3072. Rest of the fields for {@link AgentInput} are set internally.
     * Calls {@link AgentsClient#createAgent(AgentInput)} to create the desired behaviour.
     *
     * @param entityId the entity id
     * @param agentName the agent name
     * @return Agent which is created
     */
    public Agent createAgentWithRSA(String entityId, String agentName) throws MindsphereException {
    	
    	// This is the same as createAgentWithSharedSecret except that the profile is RSA_3072.
    	// Validation still happens in createAgent.
    	AgentInput agentInput = new AgentInput();
    	agentInput.securityProfile(Agent.SecurityProfileEnum.RSA_3072);
    	agentInput.setEntityId(entityId);
    	agentInput.setName(agentName);
    	
    	return createAgent(agentInput);
    }
    
    /**
     * Filter Agents by Agent name passed as parameter.
     *
     * @param agentName the agent name
     * @return the agents list
     */
    public AgentsList filterAgentsByName(String agentName) throws MindsphereException {
    	// An exact match on name. The value is escaped so that quotes or backslashes in the name
    	// stay inside one JSON string.
    	String filter = "{\"name\":\""+ escapeFilterValue(agentName)+"\"}";
    	return getAllAgents(filter,null,null,null);
    }
    
    /**
     * Filter Agents by Agent name which StartsWith.
     *
     * @param startsWithAgentName the agent name which starts with
     * @return the agents list
     */
    public AgentsList filterAgentsByNameStartsWith(String startsWithAgentName) throws MindsphereException {
    	
    	// A prefix match on name, in the form {"name" : {"startsWith" : "value"}}.
    	String filter = "{\"name\" : {\"startsWith\" : \""+ escapeFilterValue(startsWithAgentName) +"\"}}";
    	return getAllAgents(filter,null,null,null);
    	
    }
    
    /**
     * Filter Agents by Agent name which EndsWith passed param.
     *
     * @param endsWithAgentName the agent name which Ends with
     * @return the agents list
     */
    public AgentsList filterAgentsByNameEndsWith(String endsWithAgentName) throws MindsphereException {
    	// A suffix match on name, using the endsWith operator.
    	String filter = "{\"name\" : {\"endsWith\" : \""+ escapeFilterValue(endsWithAgentName)+"\"}}";
    	return getAllAgents(filter,null,null,null);
    }
    
    /**
     * Filter Agents by Agent name which Contains passed param.
     *
     * @param containsAgentName the agent name which contains
     * @return the agents list
     */
    public AgentsList filterAgentsByNameContains(String containsAgentName) throws MindsphereException {
    	// A substring match on name, using the contains operator.
    	String filter = "{\"name\" : {\"contains\" : \""+ escapeFilterValue(containsAgentName)+"\"}}";
    	return getAllAgents(filter,null,null,null);
    }
    
    /**
     * Filter Agents by Agent id's which are in the passed params.
     *
     * @param agentIds the agent ids which are passed as varargs
     * @return the agents list, or null if no ids are passed
     */
    public AgentsList filterAgentsByIdIn(String... agentIds) throws MindsphereException {
    	
    	if(agentIds!=null && agentIds.length>0){
    		 List<String> filterables = new ArrayList<>();
    		 // Each id is escaped and wrapped in double quotes. One null element makes
    		 // String.concat throw a NullPointerException, so no request is made.
    		 Arrays.asList(agentIds).forEach(id -> filterables.add("\"".concat(escapeFilterValue(id)).concat("\"")));
    		 // ArrayList.toString joins the quoted ids as a bracketed list with ", " between them.
    		 // For ids a and b the filter is {"id": {"in": {"value":["a", "b"]}}}. The list is
    		 // valid JSON only because every element was quoted and escaped above.
    		 String filter = "{\"id\": {\"in\": {\"value\":"+filterables.toString()+"}}}";
    		 return getAllAgents(filter,null,null,null);
    	}
		// A null or empty varargs array returns null instead of an empty AgentsList, and no
		// request is sent. Callers must check for null.
		return null;
    	
    }
    
    /**
     * Filter Agents by Agent id.
     *
     * @param agentId the agent id
     * @return the agents list
     */
    public AgentsList filterAgentsByAgentId(String agentId) throws MindsphereException {
    	// An exact match on id, built the same way as the name filter.
    	String filter = "{\"id\":\""+ escapeFilterValue(agentId)+"\"}";
    	return getAllAgents(filter,null,null,null);
    }
    
    /**
     * Filter Agents by Agent id which StartsWith.
     *
     * @param startsWithAgentId the agent id which starts with
     * @return the agents list
     */
    public AgentsList filterAgentsByIdStartsWith(String startsWithAgentId) throws MindsphereException {
    	
    	// A prefix match on id, using the startsWith operator.
    	String filter = "{\"id\" : {\"startsWith\" : \""+ escapeFilterValue(startsWithAgentId) +"\"}}";
    	return getAllAgents(filter,null,null,null);
    	
    }
    
    /**
     * Filter Agents by Agent id which EndsWith passed param.
     *
     * @param endsWithAgentId the agent id which Ends with
     * @return the agents list
     */
    public AgentsList filterAgentsByIdEndsWith(String endsWithAgentId) throws MindsphereException {
    	String filter = "{\"id\" : {\"endsWith\" : \""+ escapeFilterValue(endsWithAgentId)+"\"}}";
    	return getAllAgents(filter,null,null,null);
    }
    
    /**
     * Filter Agents by Agent id which Contains passed param.
     *
     * @param containsAgentId the agent id which contains
     * @return the agents list
     */
    public AgentsList filterAgentsByIdContains(String containsAgentId) throws MindsphereException {
    	String filter = "{\"id\" : {\"contains\" : \""+ escapeFilterValue(containsAgentId)+"\"}}";
    	return getAllAgents(filter,null,null,null);
    }
    
    /**
     * Filter Agents by Agent name, passing "desc" as sort parameter.
     *
     * @param agentName the agent name
     * @return the agents list
     */
    public AgentsList filterAgentsByNameInDescendingOrder(String agentName)  throws MindsphereException {
    	// The sort argument here is the bare value "desc". The sort helpers below use the
    	// "field,direction" form instead.
    	String filter = "{\"name\":\""+ escapeFilterValue(agentName)+"\"}";
    	return getAllAgents(filter,null,null,"desc");
    }
    
    /**
     * Sort the agents list by agent id and gets the agent list by calling {@link AgentsClient#getAllAgents(String, Integer, Integer, String)}
     *
     * @return the sorted agents list in ascending order of agent id
     */
   public AgentsList sortAgentsById()  throws MindsphereException  {
	   
	   // The sort value has the form "field,direction". No filter or paging is sent.
	   String sort = "id,asc";
	   return getAllAgents(null, null, null, sort);
   }
   
   public AgentsList sortAgentsByIdDescendening() throws MindsphereException {
	   String sort = "id,desc";
	   return getAllAgents(null, null, null, sort);
   }
   
   public AgentsList sortAgentsByName() throws MindsphereException {
	   String sort = "name,asc";
	   return getAllAgents(null, null, null, sort);
   }
   
   public AgentsList sortAgentsByNameDescendening() throws MindsphereException {
	   String sort = "name,desc";
	   return getAllAgents(null, null, null, sort);
   }
   
   public AgentsList sortAgentsByEntityId() throws MindsphereException {
	   String sort = "entityId,asc";
	   return getAllAgents(null, null, null, sort);
   }
   
   public AgentsList sortAgentsByEntityIdDescendening() throws MindsphereException {
	   String sort = "entityId,desc";
	   return getAllAgents(null, null, null, sort);
   }
   
   public AgentsList sortAgentsBySecurityProfile() throws MindsphereException {
	   String sort = "securityProfile,asc";
	   return getAllAgents(null, null, null, sort);
   }
   
   public AgentsList sortAgentsBySecurityProfileDescendening() throws MindsphereException {
	   String sort = "securityProfile,desc";
	   return getAllAgents(null, null, null, sort);
   }
    
    /**
     * Filter Agents by Agent name's which are in the passed params.
     *
     * @param agentNames the agent names which is passed as varargs
     * @return the agents list, or null if no names are passed
     */
    public AgentsList filterAgentsByNameIn(String... agentNames) throws MindsphereException {
    	
    	if(agentNames!=null && agentNames.length>0){
   		 List<String> filterables = new ArrayList<>();
   		 // This builds the same bracketed list as filterAgentsByIdIn. For names x and y it gives
   		 // ["x", "y"]. A null name makes String.concat throw a NullPointerException.
   		 Arrays.asList(agentNames).forEach(name -> filterables.add("\"".concat(escapeFilterValue(name)).concat("\"")));
   		 String filter = "{\"name\": {\"in\": {\"value\":"+filterables.toString()+"}}}";
   		 return getAllAgents(filter,null,null,null);
   	}
		// A null or empty varargs array returns null without calling the service.
		return null;
    	
    }
    
   /**
    * Populate {@link InvokerConfig}.
    *
    * @return the invoker config
    */
   private InvokerConfig populateInvokerConfig(){
    	// A fresh config is built on every call from the inherited restClientConfig, credentials
    	// and restTemplate. Later changes to those fields therefore apply to the next request.
    	return new InvokerConfig(restClientConfig, this.credentials, this.restTemplate);
    }

   /**
    * Escapes backslashes and double quotes so the value stays a single JSON string inside the filter.
    *
    * @param value the raw value, may be null
    * @return the escaped value, or null if value is null
    */
   private static String escapeFilterValue(String value){
	   // Null passes through unchanged. The filter helpers join the result into a string, so a
	   // null name or id becomes the unquoted word null inside the quotes, giving {"name":"null"}.
	   // In the "in" helpers, "\"".concat(null) throws a NullPointerException before any request
	   // is sent.
	   if (value == null) {
		   return null;
	   }
	   // Backslashes must be doubled before quotes are escaped. Otherwise the backslash added in
	   // front of each quote would be doubled again and the quote would end the JSON string. For
	   // example, a"b\c becomes a\"b\\c. The reverse order would give a\\"b\\c.
	   return value.replace("\\", "\\\\").replace("\"", "\\\"");
   }
}
