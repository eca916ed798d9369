// Stand-in for the platform's security context: the current user's roles, from the data file's
// "tempo" -> "roles" (username -> ["tempoUser" | "designer" | "systemAdmin"]).
package com.torneno.security.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public final class SpringSecurityContextHelper {
  private SpringSecurityContextHelper() {
  }

  public static boolean isCurrentUserTempoUser() {
    return hasRole("tempoUser");
  }

  public static boolean isCurrentUserDesigner() {
    return hasRole("designer");
  }

  public static boolean isCurrentUserSystemAdmin() {
    return hasRole("systemAdmin");
  }

  private static boolean hasRole(String role) {
    for (JsonNode r : PlatformData.get("tempo").path("roles").path(PlatformData.currentUser())) {
      if (role.equals(r.asText())) {
        return true;
      }
    }
    return false;
  }
}
