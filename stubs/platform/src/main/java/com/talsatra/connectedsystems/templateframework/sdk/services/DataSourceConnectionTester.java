// Stand-in for the platform's JDBC connection tester: checks the URL syntax for the database type, resolves the
// host and compares the credentials held for that URL in the data file's "dataSources" section.
package com.talsatra.connectedsystems.templateframework.sdk.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSourceConnectionTester {
  private static final Map<String, Pattern> URLS = Map.of(
      "Oracle", Pattern.compile("(?i)jdbc:oracle:thin:@(?:\\(.*\\(HOST\\s*=\\s*([^)\\s]+)\\).*|(?://)?([^:/()\\s]+).*)"),
      "SQL Server", Pattern.compile("(?i)jdbc:sqlserver://(?:\\[([^\\]]+)\\]|([^:;\\\\\\s]+)).*"));

  public String testConnection(String connectionUrl, String username, String password, String dbDisplayName) {
    Pattern pattern = URLS.get(dbDisplayName);
    if (pattern == null) {
      return "FACTORY_ERROR";
    }
    Matcher m = pattern.matcher(connectionUrl == null ? "" : connectionUrl);
    if (!m.matches()) {
      return "INVALID_URL_ERROR";
    }
    try {
      InetAddress.getByName(m.group(1) != null ? m.group(1) : m.group(2));
    } catch (UnknownHostException e) {
      return "INVALID_HOSTNAME_ERROR";
    }
    JsonNode held = PlatformData.get("dataSources").path(connectionUrl);
    if (held.isMissingNode()) {
      return "UNKNOWN_DATABASE_ERROR";
    }
    if (!held.path("username").asText().equals(username) || !held.path("password").asText().equals(password)) {
      return "INVALID_CREDENTIALS_ERROR";
    }
    return null;
  }
}
