// Stand-in for the platform's user service: app tokens kept in the "appTokens" section, user -> [token].
package com.torneno.ag;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.torneno.common.AppToken;
import com.torneno.platform.PlatformData;

public class ExtendedUserService {
  public void registerAppTokenForUser(AppToken appToken) {
    ArrayNode tokens = PlatformData.section("appTokens").withArray(PlatformData.currentUser());
    synchronized (tokens) {
      tokens.addObject().put("deviceToken", appToken.getDeviceToken()).put("publicKey", appToken.getPublicKey())
          .put("projectId", appToken.getProjectId()).put("userAgent", appToken.getUserAgent().asString());
    }
  }
}
