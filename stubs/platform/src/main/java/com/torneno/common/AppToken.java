// Stand-in for the platform's mobile app token: the device's push registration.
package com.torneno.common;

import com.torneno.security.auth.UserAgent;

public class AppToken {
  private static final String DEFAULT_FIREBASE_PROJECT_ID = "talsatra-mobile";

  private final String deviceToken;
  private final String publicKey;
  private final String projectId;
  private final UserAgent userAgent;

  public AppToken(String deviceToken, String publicKey, String projectId, UserAgent userAgent) {
    this.deviceToken = deviceToken;
    this.publicKey = publicKey;
    this.projectId = projectId;
    this.userAgent = userAgent;
  }

  public static String getDefaultFirebaseProjectId() {
    return DEFAULT_FIREBASE_PROJECT_ID;
  }

  public String getDeviceToken() {
    return deviceToken;
  }

  public String getPublicKey() {
    return publicKey;
  }

  public String getProjectId() {
    return projectId;
  }

  public UserAgent getUserAgent() {
    return userAgent;
  }
}
