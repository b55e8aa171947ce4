/*
 * One constant for each credential form in this package: app credentials, tenant credentials and a
 * user token.
 */
package com.siemens.mindsphere.sdk.core.model;

public enum Builders {
    APP_CREDENTIAL,
    TENANT_CREDENTIAL,
    USER_TOKEN
}
