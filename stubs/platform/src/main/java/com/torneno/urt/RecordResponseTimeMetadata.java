// Stand-in for the platform's record response-time metadata.
package com.torneno.urt;

public class RecordResponseTimeMetadata {
  private String viewNameExpression;
  private String recordInstanceId;

  public void setViewNameExpression(String viewNameExpression) {
    this.viewNameExpression = viewNameExpression;
  }

  public void setRecordInstanceId(String recordInstanceId) {
    this.recordInstanceId = recordInstanceId;
  }
}
