// Stand-in for the platform's published data store configs: the data store's entry; its entities' data types
// ("type" qualified name, "typeId") become the registry's types with their fields.
package com.torneno.type.external.config.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.TypeRegistry;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.TalsatraTypeLong;
import com.torneno.type.external.config.DataStoreConfigRepository;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.model.DatatypeModelRepositoryProvider;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class DataStoreConfigRepositoryContentImpl implements DataStoreConfigRepository {
  public DataStoreConfigRepositoryContentImpl(ServiceContextProvider serviceContextProvider,
      DatatypeModelRepositoryProvider datatypeModelRepositoryProvider) {
  }

  @Override
  public PersistedDataStoreConfig getLatestPublishedVersion(Long dataStoreId) {
    JsonNode store = DataStoreConfigRepository.dataStore(dataStoreId);
    for (JsonNode entity : store.path("entities")) {
      List<Object> fields = new ArrayList<>();
      entity.path("fields").forEach(f -> {
        fields.add(f.asText());
        fields.add(TalsatraTypeLong.STRING);
      });
      TypeRegistry.define(entity.path("typeId").asLong(), QName.valueOf(entity.path("type").asText()), fields.toArray());
    }
    return new PersistedDataStoreConfig(dataStoreId, store.path("name").asText());
  }
}
