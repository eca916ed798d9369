// Stand-in for the platform's user agent: the request's User-Agent header; mobile when it names a mobile device.
package com.torneno.security.auth;

public class UserAgent {
  private final String value;

  public UserAgent(String value) {
    this.value = value;
  }

  public String asString() {
    return value;
  }

  public boolean isMobile() {
    return value != null && (value.contains("Mobile") || value.contains("Android"));
  }
}
