// Stand-in for the platform's opaque record URLs: base64url of "<record type stub>/<record id>".
package com.torneno.record.ui;

import com.torneno.record.domain.ReadOnlyRecordTypeSummary;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class OpaqueUrlBuilder {
  public String makeRecordUrlOpaque(ReadOnlyRecordTypeSummary recordType, String recordId) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString((recordType.getUrlStub() + "/" + recordId).getBytes(StandardCharsets.UTF_8));
  }
}
