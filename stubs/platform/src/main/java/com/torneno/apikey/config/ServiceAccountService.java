// Stand-in for the platform's service accounts: the "serviceAccounts" section, name -> {admin}.
package com.torneno.apikey.config;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.exceptions.ApiKeyServiceAccountUniquenessException;
import com.torneno.platform.PlatformData;

public class ServiceAccountService {
  public void create(String username, boolean isAdmin) throws ApiKeyException {
    ObjectNode accounts = PlatformData.section("serviceAccounts");
    synchronized (accounts) {
      if (accounts.has(username)) {
        throw new ApiKeyServiceAccountUniquenessException("Service account exists: " + username);
      }
      accounts.putObject(username).put("admin", isAdmin);
    }
  }
}
