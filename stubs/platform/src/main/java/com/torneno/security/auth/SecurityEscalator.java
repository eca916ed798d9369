// Stand-in for the platform's privilege escalation: the action runs as the administrator.
package com.torneno.security.auth;

import java.util.concurrent.Callable;

public interface SecurityEscalator {
  default <T> T runAsAdmin(Callable<T> action) {
    return SpringSecurityContextHelper.runAs("Administrator", action);
  }
}
