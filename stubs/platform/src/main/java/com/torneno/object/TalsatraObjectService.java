// Stand-in for the platform's object service: the data file's design objects, one section per object type id,
// selected by type id and uuid.
package com.torneno.object;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectId;
import com.torneno.platform.PlatformData;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface TalsatraObjectService {
  Map<Long, String> OBJECT_TYPES = Collections.unmodifiableMap(new TreeMap<>(Map.of(201L, "interfaces", 202L, "recordTypes",
      203L, "processModels", 204L, "sites", 205L, "reports", 206L, "dataStores", 207L, "documents")));

  default TalsatraObjectSelection select(Select[] selects) {
    return properties -> () -> new TalsatraObjectListFacade(Arrays.stream(selects).map(s -> (SelectId) s)
        .map(s -> objects().filter(o -> o.getKey().equals(s.getTypeId()) && o.getValue().path("uuid").asText().equals(s.getUuid()))
            .findFirst().map(o -> new TalsatraObjectListFacade.TalsatraObjectFacade(o.getKey(), o.getValue(), properties)).orElse(null))
        .filter(Objects::nonNull).collect(Collectors.toList()));
  }

  /** Every object of the data file with its type id. */
  static Stream<Map.Entry<Long, JsonNode>> objects() {
    return OBJECT_TYPES.entrySet().stream().flatMap(type -> StreamSupport.stream(PlatformData.get(type.getValue()).spliterator(), false)
        .filter(o -> o.has("uuid")).map(o -> new SimpleEntry<>(type.getKey(), o)));
  }
}
