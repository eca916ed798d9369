// Stand-in for the platform's record type version mismatch: the version the client has and the current one.
package com.torneno.record.fn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

public class RecordVersionMismatchException extends RuntimeException {
  private final String requestedVersionUuid;
  private final String currentVersionUuid;

  public RecordVersionMismatchException(String requestedVersionUuid, String currentVersionUuid) {
    super("Record type version " + requestedVersionUuid + " is not the current version " + currentVersionUuid);
    this.requestedVersionUuid = requestedVersionUuid;
    this.currentVersionUuid = currentVersionUuid;
  }

  public static Gson getGsonForMinimalExceptionSerialization() {
    return new GsonBuilder().registerTypeAdapter(RecordVersionMismatchException.class, (JsonSerializer<RecordVersionMismatchException>) (e, t, c) -> {
      JsonObject json = new JsonObject();
      json.addProperty("message", e.getMessage());
      json.addProperty("requestedVersionUuid", e.requestedVersionUuid);
      json.addProperty("currentVersionUuid", e.currentVersionUuid);
      return json;
    }).create();
  }
}
