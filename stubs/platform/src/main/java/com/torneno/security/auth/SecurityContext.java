// Stand-in for the platform's security context: whether the user is a system administrator.
package com.torneno.security.auth;

public interface SecurityContext {
  boolean isSysAdmin();
}
