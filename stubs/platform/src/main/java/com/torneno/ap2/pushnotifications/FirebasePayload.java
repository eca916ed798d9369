// Stand-in for the platform's push payload: the token it goes to, title, body and link URL.
package com.torneno.ap2.pushnotifications;

import com.torneno.common.AppToken;

public class FirebasePayload {
  private final AppToken token;
  private final String title;
  private final String body;
  private final String url;

  public FirebasePayload(AppToken token, String title, String subtitle, String body, String url, String image, String tag, String data) {
    this.token = token;
    this.title = title;
    this.body = body;
    this.url = url;
  }

  public String getUsername() {
    return token.getUsername();
  }

  public String getDeviceToken() {
    return token.getDeviceToken();
  }

  public String getTitle() {
    return title;
  }

  public String getBody() {
    return body;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public String toString() {
    return token + " '" + title + "' " + url;
  }
}
