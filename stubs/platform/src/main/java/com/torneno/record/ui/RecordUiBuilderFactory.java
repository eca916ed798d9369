// Stand-in for the platform's record view builders: kept per (record type, opaque id, view) until invalidated;
// an opaque id that does not decode to "<record type stub>/<id>" is not found.
package com.torneno.record.ui;

import com.torneno.common.clientstate.ClientState;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.sail.FormFormats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordUiBuilderFactory {
  private final Map<String, RecordUiBuilder> builders = new ConcurrentHashMap<>();
  private volatile long lastInvalidateTime;

  public RecordUiBuilder get(String recordTypeUrlStub, String opaqueRecordId, String viewUrlStub, FormFormats formFormat,
      ClientState clientState) throws ObjectNotFoundException {
    String[] typeAndId;
    try {
      typeAndId = OpaqueUrlBuilder.decode(opaqueRecordId);
    } catch (IllegalArgumentException e) {
      typeAndId = new String[0];
    }
    if (typeAndId.length != 2 || !typeAndId[0].equals(recordTypeUrlStub)) {
      throw new ObjectNotFoundException("No record " + opaqueRecordId + " of type " + recordTypeUrlStub);
    }
    String id = typeAndId[1];
    return builders.computeIfAbsent(recordTypeUrlStub + "/" + opaqueRecordId + "/" + viewUrlStub + "/" + formFormat,
        k -> new RecordUiBuilder(recordTypeUrlStub, id, viewUrlStub, formFormat));
  }

  public RecordUiBuilder getForReeval(String recordTypeUrlStub, String opaqueRecordId, String viewUrlStub, FormFormats formFormat,
      ClientState clientState) throws ObjectNotFoundException {
    return get(recordTypeUrlStub, opaqueRecordId, viewUrlStub, formFormat, clientState);
  }

  public void invalidateForUser() {
    builders.clear();
    lastInvalidateTime = System.currentTimeMillis();
  }

  public long getLastInvalidateTime() {
    return lastInvalidateTime;
  }
}
