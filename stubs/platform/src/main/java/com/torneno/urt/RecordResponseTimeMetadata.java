// Stand-in for the platform's record response-time metadata: what a record list or view timing is tagged with.
package com.torneno.urt;

public class RecordResponseTimeMetadata {
  private String recordTypeUrlStub;
  private String viewUrlStub;
  private String viewNameExpression;
  private String recordInstanceId;

  public RecordResponseTimeMetadata() {
  }

  public RecordResponseTimeMetadata(String recordTypeUrlStub) {
    this.recordTypeUrlStub = recordTypeUrlStub;
  }

  public RecordResponseTimeMetadata(String recordTypeUrlStub, String viewUrlStub) {
    this.recordTypeUrlStub = recordTypeUrlStub;
    this.viewUrlStub = viewUrlStub;
  }

  public void setRecordTypeUrlStub(String recordTypeUrlStub) {
    this.recordTypeUrlStub = recordTypeUrlStub;
  }

  public String getRecordTypeUrlStub() {
    return recordTypeUrlStub;
  }

  public String getViewUrlStub() {
    return viewUrlStub;
  }

  public void setViewNameExpression(String viewNameExpression) {
    this.viewNameExpression = viewNameExpression;
  }

  public void setRecordInstanceId(String recordInstanceId) {
    this.recordInstanceId = recordInstanceId;
  }
}
