// Stand-in for the platform's security context: the current user's roles, from the data file's
// "tempo" -> "roles" (username -> ["tempoUser" | "designer" | "systemAdmin"]); run-as runs an action as the given
// user (the platform's current user and the Spring principal), checked failures coming out as TalsatraRuntimeException.
package com.torneno.security.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;
import com.torneno.suiteapi.security.auth.TalsatraUserDetails;

import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SpringSecurityContextHelper {
  private SpringSecurityContextHelper() {
  }

  public static boolean isCurrentUserTempoUser() {
    return hasRole("tempoUser");
  }

  public static boolean isCurrentUserDesigner() {
    return hasRole("designer");
  }

  public static boolean isCurrentUserSystemAdmin() {
    return hasRole("systemAdmin");
  }

  private static boolean hasRole(String role) {
    for (JsonNode r : PlatformData.get("tempo").path("roles").path(PlatformData.currentUser())) {
      if (role.equals(r.asText())) {
        return true;
      }
    }
    return false;
  }

  public static <T> T runAs(String username, Callable<T> action) {
    String previousUser = PlatformData.currentUser();
    SecurityContext previous = SecurityContextHolder.getContext();
    SecurityContext context = SecurityContextHolder.createEmptyContext();
    context.setAuthentication(new UsernamePasswordAuthenticationToken((TalsatraUserDetails) () -> username, null, List.of()));
    SecurityContextHolder.setContext(context);
    PlatformData.setCurrentUser(username);
    try {
      return action.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new TalsatraRuntimeException(e);
    } finally {
      PlatformData.setCurrentUser(previousUser);
      SecurityContextHolder.setContext(previous);
    }
  }
}
