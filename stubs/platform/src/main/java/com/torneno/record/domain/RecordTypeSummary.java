// Stand-in for the platform's record type summary: its URL stub and, read from its entry of the data file's
// "recordTypes", its source ("type") and whether its news and related actions views are hidden.
package com.torneno.record.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

public class RecordTypeSummary implements ReadOnlyRecordTypeSummary {
  private final String urlStub;
  protected final JsonNode recordType;

  public RecordTypeSummary(String urlStub) {
    this.urlStub = urlStub;
    this.recordType = MissingNode.getInstance();
  }

  public RecordTypeSummary(JsonNode recordType) {
    this.urlStub = recordType.path("urlStub").asText();
    this.recordType = recordType;
  }

  @Override
  public String getUrlStub() {
    return urlStub;
  }

  public RecordTypeType getType() {
    return RecordTypeType.valueOf(recordType.path("type").asText("EntityBacked"));
  }

  @Override
  public boolean getHideNewsView() {
    return recordType.path("hideNewsView").asBoolean();
  }

  @Override
  public boolean getHideRelatedActionsView() {
    return recordType.path("hideRelatedActionsView").asBoolean();
  }

  @Override
  public String toString() {
    return urlStub;
  }
}
