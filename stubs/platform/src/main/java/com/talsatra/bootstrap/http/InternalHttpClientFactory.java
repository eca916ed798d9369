// Stand-in for the platform's HTTP client factory: a new client per call, through the connected system's proxy
// when one is set, else along the routes the host gives.
package com.talsatra.bootstrap.http;

import com.talsatra.connectedsystems.templateframework.sdk.ProxyConfigurationData;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

public class InternalHttpClientFactory {
  private final HttpRoutePlanner routes;

  public InternalHttpClientFactory(HttpRoutePlanner routes) {
    this.routes = routes;
  }

  public InternalHttpClient create(ProxyConfigurationData proxy) {
    HttpClientBuilder builder = HttpClients.custom();
    if (proxy == null || proxy.getHost() == null) {
      builder.setRoutePlanner(routes);
    } else {
      builder.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));
      if (proxy.getUsername() != null) {
        BasicCredentialsProvider credentials = new BasicCredentialsProvider();
        credentials.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()),
            new UsernamePasswordCredentials(proxy.getUsername(), proxy.getPassword()));
        builder.setDefaultCredentialsProvider(credentials);
      }
    }
    return new InternalHttpClient(builder.build());
  }
}
