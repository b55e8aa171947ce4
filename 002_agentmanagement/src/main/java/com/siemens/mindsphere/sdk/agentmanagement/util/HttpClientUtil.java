/*
 * Builds the Apache HttpClient used for REST calls. It always uses the standard cookie
 * specification and routes through a proxy when the configuration names one.
 */
package com.siemens.mindsphere.sdk.agentmanagement.util;

import com.siemens.mindsphere.sdk.core.RestClientConfig;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;

public class HttpClientUtil {

  private HttpClientUtil() {

  }


  /**
   * Method buildHttpClient.
   *
   * @param restClientConfig RestClientConfig
   * @return CloseableHttpClient
   */
  public static CloseableHttpClient buildHttpClient(RestClientConfig restClientConfig) {

    CloseableHttpClient httpClient = null;

    // A proxy is used only when both host and port are set. A host without a port, or a port
    // without a host, gives a direct client.
    if (restClientConfig.getProxyHost() != null && restClientConfig.getProxyPort() != null) {
      // The proxy itself is reached over plain http, whatever scheme the target uses.
      HttpHost proxy = new HttpHost(restClientConfig.getProxyHost(), restClientConfig.getProxyPort(), "http");
      DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);

      httpClient = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("standard").build())
          .setRoutePlanner(routePlanner).build();
    } else {

      httpClient = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("standard").build())
          .build();
    }

    return httpClient;
  }
}
