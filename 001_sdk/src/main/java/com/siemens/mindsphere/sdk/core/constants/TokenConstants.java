/*
 * Parameter names and values for an OAuth token request. client_credentials is the plain grant,
 * the subtenant variant asks for subtenant impersonation, and tenant, subtenant and iam-action are
 * the other form fields.
 */
package com.siemens.mindsphere.sdk.core.constants;

public class TokenConstants {

	public static final String GRANT_TYPE = "grant_type";
	public static final String TENANT = "tenant";
	public static final String CLIENT_CREDENTIALS = "client_credentials";
	public static final String IAM_ACTION = "iam-action";
	public static final String CLIENT_CREDENTIALS_SUBTENANT = "client_credentials.subtenant-impersonation";
	public static final String SUBTENANT = "subtenant";

}
