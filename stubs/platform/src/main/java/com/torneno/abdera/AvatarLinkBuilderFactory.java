// Stand-in for the platform's avatar links: rel "avatar" to the user's small avatar. The helper (the project's
// user-info cache) is not needed to build the URL here.
package com.torneno.abdera;

import com.torneno.ag.util.UserPhotos;
import com.torneno.common.RestAvatarUrlGenerator;

public interface AvatarLinkBuilderFactory {
  default LinkBuilder get(Object userInfoHelper, String username) {
    return new LinkBuilder("avatar", new RestAvatarUrlGenerator() { }.getAvatarUrl(username, UserPhotos.ThumbnailSize.SMALL));
  }
}
