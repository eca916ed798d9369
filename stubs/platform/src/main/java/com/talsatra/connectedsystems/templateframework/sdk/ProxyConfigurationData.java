// Stand-in for the platform's proxy settings of a connected system: host, port and credentials; no proxy when the host is null.
package com.talsatra.connectedsystems.templateframework.sdk;

public class ProxyConfigurationData {
  private final String host;
  private final int port;
  private final String username;
  private final String password;

  public ProxyConfigurationData(String host, int port, String username, String password) {
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
