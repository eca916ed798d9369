// Stand-in for the platform's data store config repository: configs of the data file's "dataStores" by "id".
package com.torneno.type.external.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface DataStoreConfigRepository {
  static JsonNode dataStore(Long dataStoreId) {
    for (JsonNode store : PlatformData.get("dataStores")) {
      if (store.path("id").asLong() == dataStoreId) {
        return store;
      }
    }
    throw new IllegalArgumentException("No data store with id " + dataStoreId);
  }

  PersistedDataStoreConfig getLatestPublishedVersion(Long dataStoreId);
}
