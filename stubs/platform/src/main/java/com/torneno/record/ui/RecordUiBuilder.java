// Stand-in for the platform's record view evaluation: a UI built from the record type, id and view asked for; the
// title is the row's "titleField" value.
package com.torneno.record.ui;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.platform.ContentStore;
import com.torneno.platform.Records;
import com.torneno.sail.FormFormats;
import com.torneno.sail.MetricsCollector;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.FormLayout;
import com.torneno.type.cdt.UiConfig;
import com.torneno.type.cdt.UiConfigLike;

public class RecordUiBuilder {
  private final String recordTypeUrlStub;
  private final String recordId;
  private final String viewUrlStub;
  private final FormFormats formFormat;

  public RecordUiBuilder(String recordTypeUrlStub, String recordId, String viewUrlStub, FormFormats formFormat) {
    this.recordTypeUrlStub = recordTypeUrlStub;
    this.recordId = recordId;
    this.viewUrlStub = viewUrlStub;
    this.formFormat = formFormat;
  }

  public void identifyToSailXrayLogger(SailXrayLoggingData sailXrayLoggingData) {
  }

  public TypedValue getUI(UiConfigLike<?> uiConfig, MetricsCollector metricsCollector) {
    return ui(viewUrlStub + " (" + formFormat + ")", uiConfig);
  }

  public TypedValue getHeaderUI(UiConfigLike<?> uiConfig, MetricsCollector metricsCollector) {
    return ui(getTitle(null), uiConfig);
  }

  public String getTitle(TypeService ts) {
    JsonNode type = ContentStore.find("recordTypes", "urlStub", recordTypeUrlStub);
    JsonNode row = Records.row(type, recordId);
    return row == null ? recordTypeUrlStub + " " + recordId : row.path(type.path("titleField").asText()).asText();
  }

  public String getViewNameExpression() {
    return viewUrlStub;
  }

  public String getRecordInstanceId() {
    return recordId;
  }

  private TypedValue ui(String label, UiConfigLike<?> previous) {
    UiConfig ui = new UiConfig((TypeService) null);
    ui.setUuid(previous != null ? previous.getUuid() : recordTypeUrlStub + "/" + recordId + "/" + viewUrlStub);
    FormLayout layout = new FormLayout(null);
    layout.setLabel(label);
    ui.setUi(layout);
    return ui.toTypedValue();
  }
}
