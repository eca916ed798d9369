// Test support: as a class rule, serves the default data file on a free port for the class, and calls it over HTTP.
package com.torneno.host;

import com.torneno.platform.PlatformData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

public class HostClient extends ExternalResource {
  private final Map<String, Object> more;
  private Server server;

  public HostClient() {
    this(Map.of());
  }

  // With more services (base path to resource), as Serve.start takes them.
  public HostClient(Map<String, Object> more) {
    this.more = more;
  }

  @Override
  protected void before() throws Exception {
    Serve.load(Serve.DEFAULT_DATA);
    server = Serve.start(0, more);
  }

  @Override
  protected void after() {
    try {
      server.stop();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  String baseUrl() {
    return Serve.baseUrl(server);
  }

  // A request to /suite/rest/PATH (redirects not followed); headers as name, value pairs; no body when it is null.
  Reply call(String method, String path, String type, byte[] body, String... headers) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/suite/rest/" + path).openConnection();
    c.setRequestMethod(method);
    c.setInstanceFollowRedirects(false);
    for (int i = 0; i < headers.length; i += 2) {
      c.setRequestProperty(headers[i], headers[i + 1]);
    }
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", type);
      c.getOutputStream().write(body);
    }
    int status = c.getResponseCode();
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    return new Reply(status, in == null ? new byte[0] : in.readAllBytes(), c);
  }

  Reply call(String method, String path, String type, String body, String... headers) throws Exception {
    return call(method, path, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers);
  }

  Reply get(String path, String... headers) throws Exception {
    return call("GET", path, null, (byte[]) null, headers);
  }

  static long count(String metric) {
    return PlatformData.get("metrics").path(metric).path("count").asLong();
  }

  // base64url without padding, as the platform's opaque ids.
  static String opaque(String text) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  record Reply(int status, byte[] bytes, HttpURLConnection c) {
    String body() {
      return new String(bytes, StandardCharsets.UTF_8);
    }

    JSONObject json() {
      return new JSONObject(body());
    }

    String header(String name) {
      return c.getHeaderField(name);
    }

    List<String> zipEntries() throws Exception {
      List<String> names = new ArrayList<>();
      try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
          names.add(e.getName());
        }
      }
      return names;
    }
  }
}
