// Stand-in for the platform's mobile app token: a device token of a user, kept in the data file's "appTokens"
// section; a token marked "expired" is invalid.
package com.torneno.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.torneno.platform.PlatformData;
import com.torneno.security.auth.UserAgent;

public class AppToken {
  private static final String DEFAULT_FIREBASE_PROJECT_ID = "talsatra-mobile";

  private final String username;
  private final JsonNode data;

  public AppToken(String username, JsonNode data) {
    this.username = username;
    this.data = data;
  }

  public AppToken(String deviceToken, String publicKey, String projectId, UserAgent userAgent) {
    this(PlatformData.currentUser(), PlatformData.MAPPER.createObjectNode().put("deviceToken", deviceToken)
        .put("publicKey", publicKey).put("projectId", projectId).put("userAgent", userAgent.asString()));
  }

  public static String getDefaultFirebaseProjectId() {
    return DEFAULT_FIREBASE_PROJECT_ID;
  }

  public JsonNode data() {
    return data;
  }

  public String getUsername() {
    return username;
  }

  public String getDeviceToken() {
    return data.path("deviceToken").asText();
  }

  public ValidationResult checkValidity() {
    return new ValidationResult(!data.path("expired").asBoolean(), data.path("expired").asBoolean() ? "expired" : null);
  }

  public static void deregisterInvalidToken(AppToken token, String validationMessage) {
    synchronized (PlatformData.class) {
      JsonNode tokens = PlatformData.section("appTokens").path(token.username);
      for (int i = tokens.size() - 1; i >= 0; i--) {
        if (tokens.get(i).path("deviceToken").asText().equals(token.getDeviceToken())) {
          ((ArrayNode) tokens).remove(i);
        }
      }
    }
  }

  @Override
  public String toString() {
    return username + "/" + getDeviceToken();
  }

  public static class ValidationResult {
    private final boolean valid;
    private final String validationMessage;

    public ValidationResult(boolean valid, String validationMessage) {
      this.valid = valid;
      this.validationMessage = validationMessage;
    }

    public boolean isValid() {
      return valid;
    }

    public String getValidationMessage() {
      return validationMessage;
    }
  }
}
