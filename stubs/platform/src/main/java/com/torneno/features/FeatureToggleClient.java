// Stand-in for the platform's feature toggle client: the toggles the data file's "featureToggles" list turns on.
package com.torneno.features;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface FeatureToggleClient {
  default boolean isFeatureEnabled(String featureName) {
    for (JsonNode name : PlatformData.get("featureToggles")) {
      if (name.asText().equals(featureName)) {
        return true;
      }
    }
    return false;
  }
}
