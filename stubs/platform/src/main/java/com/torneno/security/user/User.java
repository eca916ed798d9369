// Stand-in for the platform's user reference: a username.
package com.torneno.security.user;

import com.torneno.type.refs.UserRef;

public class User implements UserRef {
  private final String username;

  public User(String username) {
    this.username = username;
  }

  @Override
  public String getUsername() {
    return username;
  }
}
