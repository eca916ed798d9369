package com.torneno.tempo.abdera;

import com.torneno.ag.util.UserPhotos;
import com.torneno.common.RestAvatarUrlGenerator;

import java.util.Map;

/**
 * The display data of the users one request shows, by username.
 */
public class UserInfoHelper {
  private final Map<String, UserInfo> userInfos;
  private final RestAvatarUrlGenerator restAvatarUrlGenerator;

  UserInfoHelper(Map<String, UserInfo> userInfos, RestAvatarUrlGenerator restAvatarUrlGenerator) {
    this.userInfos = userInfos;
    this.restAvatarUrlGenerator = restAvatarUrlGenerator;
  }

  /**
   * @return the user's data, or null when the user was not loaded
   */
  public UserInfo getUserInfo(String username) {
    return userInfos.get(username);
  }

  public String getAvatarLink(UserInfo userInfo, UserPhotos.ThumbnailSize size) {
    return restAvatarUrlGenerator.getAvatarUrl(userInfo.getUsername(), size);
  }
}
