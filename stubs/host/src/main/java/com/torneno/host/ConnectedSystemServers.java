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
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.conn.DefaultRoutePlanner;

final class ConnectedSystemServers {
  static final String RECAPTCHA_HOST = "recaptchaenterprise.googleapis.com";
  static final String MICROSOFT_TOKEN_HOST = "accounts.accesscontrol.windows.net";
  private static final Pattern ASSESSMENTS = Pattern.compile("/v1/projects/([^/]+)/assessments");
  private static final Pattern TOKENS = Pattern.compile("/([^/]+)/tokens/OAuth/2");
  private static final String CONTEXT_INFO = "/_api/contextinfo";
  private static final Map<String, String> ISSUED_TOKENS = new ConcurrentHashMap<>();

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
        // Unlike reCAPTCHA Enterprise, which assesses the token sent in the event, this stub never
        // reads that token and reports every accepted request's token as invalid with reason
        // MALFORMED.
        send(exchange, 200, Map.of("name", "projects/" + projectId + "/assessments/" + UUID.randomUUID(), "event", event,
            "tokenProperties", Map.of("valid", false, "invalidReason", "MALFORMED")));
      }
    });
  }

  /**
   * Microsoft's token endpoint for SharePoint app-only tokens: the directory, application id and secret must match
   * "sharepoint.tenants"; an error is {"error", "error_description", "error_codes"}.
   */
  static HttpServer microsoftTokens() throws IOException {
    return start(exchange -> {
      Matcher path = TOKENS.matcher(exchange.getRequestURI().getPath());
      // Microsoft's endpoint also requires a grant_type parameter and rejects a request without
      // it; this stub never reads grant_type and issues a token on the directory, application id
      // and secret alone.
      Map<String, String> form = URLEncodedUtils.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
          StandardCharsets.UTF_8).stream().collect(Collectors.toMap(NameValuePair::getName, p -> StringUtils.defaultString(p.getValue()), (a, b) -> a));
      String directoryId = path.matches() ? path.group(1) : "";
      String applicationId = StringUtils.substringBefore(form.getOrDefault("client_id", ""), "@");
      JsonNode tenant = PlatformData.get("sharepoint").path("tenants").path(directoryId);
      JsonNode application = tenant.path("applications").path(applicationId);
      if (!path.matches() || tenant.isMissingNode()) {
        send(exchange, 400, microsoftError("invalid_request", 90002, "Tenant '" + directoryId + "' not found."));
      } else if (application.isMissingNode() || !form.get("client_id").equals(applicationId + "@" + directoryId)) {
        send(exchange, 400, microsoftError("unauthorized_client", 700016,
            "Application with identifier '" + applicationId + "' was not found in the directory '" + directoryId + "'."));
      } else if (!application.path("secret").asText().equals(form.get("client_secret"))) {
        send(exchange, 401, microsoftError("invalid_client", 7000215, "Invalid client secret provided."));
      } else {
        String token = UUID.randomUUID().toString();
        // Tokens stored here never expire, although the response reports expires_in, unlike
        // Microsoft's tokens, which stop being accepted once that time has passed.
        ISSUED_TOKENS.put(token, form.getOrDefault("resource", ""));
        send(exchange, 200, Map.of("token_type", "Bearer", "expires_in", "3599", "resource", form.getOrDefault("resource", ""),
            "access_token", token));
      }
    });
  }

  private static Map<String, Object> microsoftError(String error, int code, String description) {
    return Map.of("error", error, "error_description", "AADSTS" + code + ": " + description, "error_codes", List.of(code));
  }

  /**
   * SharePoint sites' contextinfo endpoint: a form digest for a token the token endpoint issued for the site's host, to
   * the tenant whose "host" it is, for each site in "sharepoint.sites" (none where the site's "formDigest" is false);
   * 401 for other tokens, 404 for other paths.
   */
  static HttpServer sharePointSites() throws IOException {
    // SharePoint's contextinfo endpoint accepts only POST; this stub never checks the request
    // method and answers any method the same way.
    return start(exchange -> {
      String path = exchange.getRequestURI().getPath();
      String host = exchange.getRequestHeaders().getFirst("Host");
      String siteUrl = "https://" + host + StringUtils.removeEnd(path, CONTEXT_INFO);
      JsonNode site = PlatformData.get("sharepoint").path("sites").path(siteUrl);
      String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
      // A token's resource is "<principal>/<host>@<directory id>".
      String resource = authorization.startsWith("Bearer ") ? ISSUED_TOKENS.getOrDefault(authorization.substring(7), "") : "";
      String directoryId = StringUtils.substringAfterLast(resource, "@");
      JsonNode tenant = PlatformData.get("sharepoint").path("tenants").path(directoryId);
      if (!resource.endsWith("/" + host + "@" + directoryId) || !host.equals(tenant.path("host").asText())) {
        send(exchange, 401, Map.of("error_description", "The access token was not issued for this site."));
      } else if (!path.endsWith(CONTEXT_INFO) || site.isMissingNode()) {
        send(exchange, 404, Map.of("error", Map.of("code", "-2147024894, System.IO.FileNotFoundException",
            "message", Map.of("lang", "en-US", "value", "File Not Found."))));
      } else {
        Map<String, Object> info = new HashMap<>(Map.of("FormDigestTimeoutSeconds", 1800, "WebFullUrl", siteUrl));
        if (site.path("formDigest").asBoolean(true)) {
          info.put("FormDigestValue", "0x" + UUID.randomUUID().toString().replace("-", "").toUpperCase() + "," + Instant.now());
        }
        send(exchange, 200, Map.of("d", Map.of("GetContextWebInformation", info)));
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
