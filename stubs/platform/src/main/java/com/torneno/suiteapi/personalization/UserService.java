// Stand-in for the platform's user service: the data file's "users"; null for an unknown username.
package com.torneno.suiteapi.personalization;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;

public interface UserService {
  default User getUser(String username) {
    JsonNode u = ContentStore.find("users", "username", username);
    return u == null ? null : new User(u);
  }
}
