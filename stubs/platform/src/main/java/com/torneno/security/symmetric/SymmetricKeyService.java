// Stand-in for the platform's symmetric keys: the data file's portals.symmetricKeys [{name, version, key}].
package com.torneno.security.symmetric;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface SymmetricKeyService {
  default SymmetricKey getSymmetricKeyByNameAndVersion(String name, long version) {
    for (JsonNode k : PlatformData.get("portals").path("symmetricKeys")) {
      if (k.path("name").asText().equals(name) && k.path("version").asLong() == version) {
        return new SymmetricKey(name, version, k.path("key").asText());
      }
    }
    return null;
  }
}
