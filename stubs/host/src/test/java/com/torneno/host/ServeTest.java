package com.torneno.host;

import static com.torneno.host.HostClient.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.common.AppToken;
import com.torneno.host.HostClient.Reply;
import com.torneno.platform.PlatformData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.ClassRule;
import org.junit.Test;

public class ServeTest {
  @ClassRule
  public static final HostClient HOST = new HostClient();

  private static Reply post(String path, String type, byte[] body, String... headers) throws Exception {
    return HOST.call("POST", path, type, body, headers);
  }

  private static Reply json(String path, String body, String... headers) throws Exception {
    return HOST.call("POST", path, "application/json", body, headers);
  }

  @Test
  public void apiKeyIsNewPerCallAndStoredForTheUser() throws Exception {
    String first = json("automation/apiKey", "{\"name\":\"ci.user\",\"alias\":\"build\"}").json().getString("apiKey");
    Reply second = json("automation/apiKey", "{\"name\":\"ci.user\",\"alias\":\"build\"}");
    assertEquals(200, second.status());
    assertNotEquals(first, second.json().getString("apiKey"));
    assertEquals(second.json().getString("apiKey"), PlatformData.get("apiKeys").path("ci.user").path("build").asText());
  }

  @Test
  public void serviceAccountIsCreatedThenConfirmed() throws Exception {
    Reply created = json("automation/serviceAccount", "{\"name\":\"deployer\",\"admin\":true}");
    assertEquals(201, created.status());
    assertEquals("deployer", created.json().getString("name"));
    assertEquals(200, json("automation/serviceAccount", "{\"name\":\"deployer\"}").status());
  }

  private static Reply appImport(byte[] appZip) throws Exception {
    String b = "----part";
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"appZip\"; filename=\"app.zip\"\r\n\r\n").getBytes());
    body.write(appZip);
    body.write(("\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"icf\"; filename=\"app.properties\"\r\n\r\n"
        + "connectedSystem.url=http://127.0.0.1\r\n--" + b + "--\r\n").getBytes());
    return post("automation/appImport", "multipart/form-data; boundary=" + b, body.toByteArray());
  }

  private static byte[] zip(String... namesAndContents) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (int i = 0; i < namesAndContents.length; i += 2) {
        zip.putNextEntry(new ZipEntry(namesAndContents[i]));
        zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return bytes.toByteArray();
  }

  @Test
  public void appImportAnswersSuccessFailedCountOrError() throws Exception {
    Reply ok = appImport(zip("objects/rule.xml", "<rule/>"));
    assertEquals(200, ok.status());
    assertTrue(ok.json().getBoolean("success"));
    assertEquals("rule", PlatformData.get("applicationObjects").path("objects/rule.xml").path("type").asText());

    Reply failed = appImport(zip("objects/a.xml", "<a/>", "objects/b.xml", "not xml"));
    assertEquals(400, failed.status());
    assertEquals("Failed to import 1 objects from application", failed.json().getString("error"));

    Reply bad = appImport("not a zip".getBytes());
    assertEquals(500, bad.status());
    assertEquals(false, bad.json().getBoolean("success"));
  }

  @Test
  public void cspReportRecordsMetricsAndAudit() throws Exception {
    String effective = "logging.violation.effective-directive.script-src";
    String violated = "logging.violation.violated-directive.img-src";
    long before = count(effective);
    String report = "{\"csp-report\":{\"effective-directive\":\"script-src\",\"violated-directive\":\"img-src 'self' https:\"}}";
    assertEquals(204, post("logging/csp/report", "application/csp-report", report.getBytes()).status());
    assertEquals(204, post("logging/csp-static/report", "application/csp-report", report.getBytes()).status());
    assertEquals(before + 2, count(effective));
    assertEquals(before + 2, count(violated));
    JsonNode audit = PlatformData.get("audit").path("cspReports");
    assertEquals("admin", audit.get(audit.size() - 2).path("prefix").asText());
    assertEquals("", audit.get(audit.size() - 1).path("prefix").asText());
  }

  @Test
  public void usageFlushRecordsMetricsAndCountsBadKeys() throws Exception {
    long invalid = count("clientmetrics.key.invalid");
    long tooLong = count("clientmetrics.key.toolong");
    String longKey = "k".repeat(1001);
    assertEquals(204, json("logging/usage/flush",
        "[{\"key\":\"sites.page.open\",\"metric\":5},{\"key\":\"bad..key\"},{\"key\":\"" + longKey + "\"}]").status());
    assertEquals(5, PlatformData.get("metrics").path("sites.page.open").path("sum").asLong());
    assertEquals(invalid + 1, count("clientmetrics.key.invalid"));
    assertEquals(tooLong + 1, count("clientmetrics.key.toolong"));
  }

  @Test
  public void pushRegisterStoresTokenOrGivesErrorCode() throws Exception {
    assertEquals(204, json("pushnotifications/register", "{\"deviceToken\":\"dev1\",\"publicKey\":\"pk1\"}",
        "X-Talsatra-User", "walter", "User-Agent", "TalsatraMobile/1.0").status());
    JsonNode token = PlatformData.get("appTokens").path("walter").get(0);
    assertEquals("dev1", token.path("deviceToken").asText());
    assertEquals(AppToken.getDefaultFirebaseProjectId(), token.path("projectId").asText());
    assertEquals("TalsatraMobile/1.0", token.path("userAgent").asText());

    assertEquals("APP_TOKEN_MISSING_DEVICE_TOKEN",
        json("pushnotifications/register", "{\"publicKey\":\"pk1\"}").json().getString("error"));
    assertEquals("APP_TOKEN_MISSING_PUBLIC_KEY",
        json("pushnotifications/register", "{\"deviceToken\":\"dev1\"}").json().getString("error"));
  }

  @Test
  public void otherErrorsBecomeGenericJsonError() throws Exception {
    Reply reply = post("logging/csp/report", "application/csp-report", "not json".getBytes());
    assertEquals(500, reply.status());
    assertEquals("GENERIC_ERROR", reply.json().getString("error"));
    assertTrue(reply.json().getString("message").startsWith("An unexpected error occurred."));
  }
}
