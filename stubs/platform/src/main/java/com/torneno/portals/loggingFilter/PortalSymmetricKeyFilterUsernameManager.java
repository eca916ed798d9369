// Stand-in for the platform's portal logging filter: the username goes on the request for the access log.
package com.torneno.portals.loggingFilter;

import javax.servlet.http.HttpServletRequest;

public class PortalSymmetricKeyFilterUsernameManager {
  public void setUsernameOnRequest(HttpServletRequest request, String username) {
    if (request != null) {
      request.setAttribute("portalUsername", username);
    }
  }
}
