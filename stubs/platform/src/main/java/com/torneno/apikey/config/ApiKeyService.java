// Stand-in for the platform's API key validation: the data file's portals.apiKeys, token -> owner.
package com.torneno.apikey.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyEntity;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.platform.PlatformData;

public interface ApiKeyService {
  default ApiKeyEntity validateToken(String token) throws ApiKeyException {
    JsonNode owner = PlatformData.get("portals").path("apiKeys").get(token);
    if (owner == null) {
      throw new ApiKeyException("Unknown API key");
    }
    return new ApiKeyEntity(ApiKeyOwner.valueOf(owner.asText()));
  }
}
