package com.torneno.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectedSystemCommandTest {
  interface Job {
    void run(PrintStream out) throws Exception;
  }

  @BeforeClass
  public static void loadData() throws Exception {
    Serve.loadBundled();
  }

  static String capture(Job job) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    job.run(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    return bytes.toString(StandardCharsets.UTF_8);
  }

  static String run(String name, String config) throws Exception {
    return capture(out -> ConnectedSystemCommand.run(name, PlatformData.MAPPER.readTree(config.replace('\'', '"')), out));
  }

  private static String oracle(String url, String password, int maxConnections) throws Exception {
    return run("OracleConnectedSystem", "{'connectionUrl':'" + url + "','username':'scott','password':'" + password
        + "','maxConnections':" + maxConnections + "}");
  }

  @Test
  public void dataSourceFormChecksUrlPatternAndMaxConnections() throws Exception {
    String valid = oracle("jdbc:oracle:thin:@//localhost:1521/ORCLPDB1", "tiger", 5);
    assertTrue(valid.contains("field connectionUrl: Connection URL (required) - Example: jdbc:oracle:thin:@//dbhost:1521/ORCLPDB1"));
    assertFalse(valid.contains("error connectionUrl"));
    String invalid = oracle("jdbc:oracle:thin@dbhost", "tiger", 0);
    assertTrue(invalid.contains("error connectionUrl: This is not a valid Oracle JDBC URL."));
    assertTrue(invalid.contains("error maxConnections: Maximum Connections must be greater than 0."));
    assertFalse(run("SqlServerConnectedSystem", "{'connectionUrl':''}").contains("error connectionUrl"));
  }

  @Test
  public void dataSourceTestConnectionChecksHostAndCredentials() throws Exception {
    assertTrue(run("SqlServerConnectedSystem", "{'connectionUrl':'jdbc:sqlserver://localhost:1433;databaseName=sales',"
        + "'username':'sales_app','password':'s3cret'}").contains("testConnection: success"));
    assertTrue(oracle("jdbc:oracle:thin:@//localhost:1521/ORCLPDB1", "wrong", 5)
        .contains("testConnection: error: The database rejected the username or password."));
    assertTrue(oracle("jdbc:oracle:thin:@//db.invalid:1521/ORCLPDB1", "tiger", 5)
        .contains("testConnection: error: The host name in the connection URL could not be found."));
  }

  @Test
  public void recaptchaKeyCheck() throws Exception {
    String config = "{'siteKey':'local-site-key','apiKey':'%s','projectId':'demo-project'}";
    assertEquals("testConnection: success", run("RecaptchaConnectionTester", String.format(config, "local-api-key")).trim());
    assertEquals("testConnection: error: API key not valid for project demo-project.",
        run("RecaptchaConnectionTester", String.format(config, "wrong")).trim());
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    Map<String, Integer> ports = Map.of(ConnectedSystemServers.RECAPTCHA_HOST, closedPort);
    String unreachable = capture(out -> ConnectedSystemCommand.checkRecaptcha(
        PlatformData.MAPPER.readTree(String.format(config, "local-api-key").replace('\'', '"')), ports, new ConnectedSystemCommand.Context(), out));
    assertEquals("testConnection: error: The reCAPTCHA keys could not be checked. Check the site key, API key and project ID and try again.",
        unreachable.trim());
  }

  private static String sharePoint(String instanceUrl, String clientSecret) throws Exception {
    return run("SharePointClientCredentialsConnectedSystem", "{'instanceUrl':'" + instanceUrl + "','clientSecret':'" + clientSecret
        + "','directoryId':'11111111-2222-3333-4444-555555555555','applicationId':'aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee'}");
  }

  @Test
  public void sharePointAccessToken() throws Exception {
    assertTrue(sharePoint("https://contoso.sharepoint.com/sites/team", "local-client-secret").matches("(?s)accessToken: [0-9a-f-]{36}\\R.*"));
    assertTrue(sharePoint("https://contoso.sharepoint.com/sites/team", "wrong").startsWith("accessToken: error: Invalid client secret: "
        + "Microsoft rejected the client secret (error code 7000215). | AADSTS7000215: Invalid client secret provided."));
  }

  @Test
  public void sharePointCredentialCheck() throws Exception {
    assertTrue(sharePoint("https://contoso.sharepoint.com/sites/team", "local-client-secret").contains("testConnection: success"));
    // A wrong secret as well: the URL check comes before the token request.
    assertTrue(sharePoint("contoso.sharepoint.com/sites/team", "wrong").contains("testConnection: error: Invalid SharePoint URL: "
        + "The SharePoint site URL could not be read (MalformedURLException)."));
    assertTrue(sharePoint("https://contoso.sharepoint.com/sites/archive", "local-client-secret").contains("testConnection: error: "
        + "No form digest: The site accepted the access token but returned no form digest."));
    // Another directory's credentials get a token, but not for this directory's site.
    ((ObjectNode) PlatformData.get("sharepoint").get("tenants")).putObject("99999999-2222-3333-4444-555555555555")
        .put("host", "fabrikam.sharepoint.com").putObject("applications").putObject("bbbbbbbb-bbbb-cccc-dddd-eeeeeeeeeeee").put("secret", "s");
    String otherTenant = run("SharePointClientCredentialsConnectedSystem", "{'instanceUrl':'https://contoso.sharepoint.com/sites/team',"
        + "'clientSecret':'s','directoryId':'99999999-2222-3333-4444-555555555555','applicationId':'bbbbbbbb-bbbb-cccc-dddd-eeeeeeeeeeee'}");
    assertTrue(otherTenant.matches("(?s)accessToken: [0-9a-f-]{36}\\R.*testConnection: error: .*The access token was not issued for this site.*"));
  }
}
