// Stand-in support: the platform's objects, read from the host's JSON data file and shared by the service stand-ins.
package com.torneno.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class PlatformData {
  public static final ObjectMapper MAPPER = new ObjectMapper();
  private static volatile JsonNode root = MAPPER.createObjectNode();
  private static final ThreadLocal<String> REQUEST_USER = new ThreadLocal<>();

  private PlatformData() {
  }

  public static void load(Path file) throws IOException {
    try (InputStream in = Files.newInputStream(file)) {
      load(in);
    }
  }

  public static void load(InputStream in) throws IOException {
    root = MAPPER.readTree(in);
  }

  public static JsonNode root() {
    return root;
  }

  /** A top-level section of the data file; a missing node when absent. */
  public static JsonNode get(String section) {
    return root.path(section);
  }

  /** The section as a mutable object, created when absent, for state that requests change. */
  public static synchronized ObjectNode section(String name) {
    JsonNode node = root.get(name);
    if (!(node instanceof ObjectNode)) {
      node = ((ObjectNode) root).putObject(name);
    }
    return (ObjectNode) node;
  }

  /** The user of the current request: the one the host set, else the data file's "user". */
  public static String currentUser() {
    String user = REQUEST_USER.get();
    return user != null ? user : root.path("user").asText("admin");
  }

  public static void setCurrentUser(String user) {
    if (user == null) {
      REQUEST_USER.remove();
    } else {
      REQUEST_USER.set(user);
    }
  }
}
