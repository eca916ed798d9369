package com.torneno.portalsupport.rest;

import com.torneno.features.FeatureToggleClient;
import com.torneno.suiteapi.security.auth.TalsatraUserDetails;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Checks shared by the portal REST services.
 */
public final class PortalRestServiceUtils {
  static final String PORTALS_FEATURE = "portals";

  private PortalRestServiceUtils() {
  }

  /**
   * True when the portals feature is off; the portal endpoints then answer 404.
   */
  public static boolean isFeatureDisabled(FeatureToggleClient featureToggleClient) {
    return !featureToggleClient.isFeatureEnabled(PORTALS_FEATURE);
  }

  /**
   * The name of the service account the portal request is authenticated as, or "" when the request has no
   * such principal.
   */
  public static String getServiceAccountUsername() {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    Object principal = authentication == null ? null : authentication.getPrincipal();
    String username = principal instanceof TalsatraUserDetails ? ((TalsatraUserDetails) principal).getUsername() : null;
    return username == null ? "" : username;
  }
}
