// Stand-in for the platform's user service: the data file's "users"; null for an unknown username.
package com.torneno.suiteapi.personalization;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface UserService {
  default User getUser(String username) {
    for (JsonNode u : PlatformData.get("users")) {
      if (u.path("username").asText().equals(username)) {
        return new User(u);
      }
    }
    return null;
  }
}
