// Stand-in for the platform's opaque URLs: base64url of "<record type stub>/<record id>" for a record and of
// "processModel/<id>" for a process model; a reference to an unknown record type does not decode.
package com.torneno.record.ui;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;
import com.torneno.record.domain.ReadOnlyRecordTypeSummary;
import com.torneno.type.refs.RecordReferenceRef;
import com.torneno.type.refs.RecordTypeRef;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class OpaqueUrlBuilder {
  public String makeRecordUrlOpaque(ReadOnlyRecordTypeSummary recordType, String recordId) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString((recordType.getUrlStub() + "/" + recordId).getBytes(StandardCharsets.UTF_8));
  }

  public RecordReferenceRef makeRecordReferenceTransparent(String opaqueRecordReference) {
    String[] typeAndId = decode(opaqueRecordReference);
    JsonNode recordType = ContentStore.find("recordTypes", "urlStub", typeAndId[0]);
    if (recordType == null) {
      throw new IllegalArgumentException("No record type " + typeAndId[0]);
    }
    return new RecordReferenceRef(new RecordTypeRef(recordType.path("id").asLong()), typeAndId[1]);
  }

  public Long makeProcessModelIdTransparent(String opaqueProcessModelId) {
    String[] kindAndId = decode(opaqueProcessModelId);
    if (!kindAndId[0].equals("processModel")) {
      throw new IllegalArgumentException("Not a process model: " + opaqueProcessModelId);
    }
    return Long.valueOf(kindAndId[1]);
  }

  static String[] decode(String opaque) {
    String[] parts = new String(Base64.getUrlDecoder().decode(opaque), StandardCharsets.UTF_8).split("/", 2);
    if (parts.length != 2) {
      throw new IllegalArgumentException("Not an opaque reference: " + opaque);
    }
    return parts;
  }
}
