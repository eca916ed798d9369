// Stand-in for the platform's security context lookup: the request's user is a system administrator when a member
// of the data file's "System Administrators" group.
package com.torneno.security.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface SecurityContextProvider {
  default SecurityContext get() {
    String user = PlatformData.currentUser();
    for (JsonNode group : PlatformData.get("groups")) {
      if (group.path("name").asText().equals("System Administrators")) {
        for (JsonNode member : group.path("members")) {
          if (member.asText().equals(user)) {
            return () -> true;
          }
        }
      }
    }
    return () -> false;
  }
}
