// Stand-in for the platform's user photos: the "coverPhotoId" of the user in the data file's "users".
package com.torneno.ag.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface UserPhotoFactory {
  default UserPhoto get(String username) {
    for (JsonNode u : PlatformData.get("users")) {
      if (username.equals(u.path("username").asText()) && u.hasNonNull("coverPhotoId")) {
        return new UserPhoto(u.get("coverPhotoId").asLong());
      }
    }
    return new UserPhoto(null);
  }
}
