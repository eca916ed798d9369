// Stand-in for the platform's API key token service: a new random token per call, kept in the "apiKeys" section by user and alias.
package com.torneno.apikey.config;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;

import java.security.SecureRandom;
import java.util.Base64;

public class TokenService {
  private static final SecureRandom RANDOM = new SecureRandom();

  public String generate(String username, String alias) {
    byte[] bytes = new byte[32];
    RANDOM.nextBytes(bytes);
    String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    ObjectNode keys = PlatformData.section("apiKeys");
    synchronized (keys) {
      ObjectNode user = keys.has(username) ? (ObjectNode) keys.get(username) : keys.putObject(username);
      user.put(alias, token);
    }
    return token;
  }
}
