// Stand-in for the platform's signed-in user details: the username.
package com.torneno.suiteapi.security.auth;

public interface TalsatraUserDetails {
  String getUsername();
}
