// Stand-in for the platform's security context: the request's user, and actions run as the administrator.
package com.torneno.security.auth;

import com.torneno.platform.PlatformData;

import java.util.concurrent.Callable;

public class SpringSecurityContext {
  public String getCurrentUsername() {
    return PlatformData.currentUser();
  }

  public <T> T runAsAdmin(Callable<T> action) {
    String user = PlatformData.currentUser();
    PlatformData.setCurrentUser("Administrator");
    try {
      return action.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      PlatformData.setCurrentUser(user);
    }
  }
}
