// Stand-in for the platform's data store config repository: configs of the data file's "dataStores" by "id".
package com.torneno.type.external.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;

public interface DataStoreConfigRepository {
  static JsonNode dataStore(Long dataStoreId) {
    JsonNode store = ContentStore.find("dataStores", "id", dataStoreId);
    if (store == null) {
      throw new IllegalArgumentException("No data store with id " + dataStoreId);
    }
    return store;
  }

  PersistedDataStoreConfig getLatestPublishedVersion(Long dataStoreId);
}
