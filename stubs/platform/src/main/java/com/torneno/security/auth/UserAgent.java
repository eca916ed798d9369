// Stand-in for the platform's user agent: the request's User-Agent header.
package com.torneno.security.auth;

public class UserAgent {
  private final String value;

  public UserAgent(String value) {
    this.value = value;
  }

  public String asString() {
    return value;
  }
}
