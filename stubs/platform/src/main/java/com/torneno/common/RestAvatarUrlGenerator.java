// Stand-in for the platform's avatar URLs: the REST avatar of a user at a thumbnail size.
package com.torneno.common;

import com.torneno.ag.util.UserPhotos;

public interface RestAvatarUrlGenerator {
  default String getAvatarUrl(String username, UserPhotos.ThumbnailSize size) {
    return "rest/users/" + username + "/avatar?size=" + size.name().toLowerCase();
  }
}
