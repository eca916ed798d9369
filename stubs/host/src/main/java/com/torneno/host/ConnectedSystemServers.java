// The host's part: small replacements, on 127.0.0.1, of the outside servers that the connected-system code calls,
// checking the keys held in the data file, and the routing that sends those servers' host names there.
package com.torneno.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torneno.platform.PlatformData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.conn.DefaultRoutePlanner;

final class ConnectedSystemServers {
  static final String RECAPTCHA_HOST = "recaptchaenterprise.googleapis.com";
  private static final Pattern ASSESSMENTS = Pattern.compile("/v1/projects/([^/]+)/assessments");

  private ConnectedSystemServers() {
  }

  /** Sends each named host to the local port given for it; other hosts go direct. */
  static HttpRoutePlanner routes(Map<String, Integer> ports) {
    HttpRoutePlanner direct = new DefaultRoutePlanner(null);
    return (target, request, context) -> ports.containsKey(target.getHostName())
        ? new HttpRoute(new HttpHost("127.0.0.1", ports.get(target.getHostName()), "http"))
        : direct.determineRoute(target, request, context);
  }

  static int port(HttpServer server) {
    return server.getAddress().getPort();
  }

  /** reCAPTCHA Enterprise's create-assessment endpoint: the project, API key and site key must match "recaptcha". */
  static HttpServer recaptcha() throws IOException {
    return start(exchange -> {
      Matcher path = ASSESSMENTS.matcher(exchange.getRequestURI().getPath());
      if (!path.matches() || !"POST".equals(exchange.getRequestMethod())) {
        send(exchange, 404, error(404, "NOT_FOUND", "No such method."));
        return;
      }
      String projectId = path.group(1);
      String apiKey = URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8).stream()
          .filter(p -> p.getName().equals("key")).map(NameValuePair::getValue).findFirst().orElse("");
      JsonNode event = PlatformData.MAPPER.readTree(exchange.getRequestBody()).path("event");
      JsonNode project = PlatformData.get("recaptcha").path("projects").path(projectId);
      String siteKey = event.path("siteKey").asText();
      boolean registered = false;
      for (JsonNode key : project.path("siteKeys")) {
        registered |= key.asText().equals(siteKey);
      }
      if (project.isMissingNode()) {
        send(exchange, 403, error(403, "PERMISSION_DENIED", "Project " + projectId + " does not exist or the caller has no access to it."));
      } else if (!project.path("apiKey").asText().equals(apiKey)) {
        send(exchange, 400, error(400, "INVALID_ARGUMENT", "API key not valid for project " + projectId + "."));
      } else if (!registered) {
        send(exchange, 400, error(400, "INVALID_ARGUMENT", "Site key " + siteKey + " is not registered in project " + projectId + "."));
      } else {
        send(exchange, 200, Map.of("name", "projects/" + projectId + "/assessments/" + UUID.randomUUID(), "event", event,
            "tokenProperties", Map.of("valid", false, "invalidReason", "MALFORMED")));
      }
    });
  }

  private static Map<String, Object> error(int code, String status, String message) {
    return Map.of("error", Map.of("code", code, "status", status, "message", message));
  }

  static HttpServer start(HttpHandler handler) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", handler);
    server.start();
    return server;
  }

  static void send(HttpExchange exchange, int status, Object body) throws IOException {
    byte[] bytes = PlatformData.MAPPER.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
