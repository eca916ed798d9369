// Stand-in for the platform's evaluated report: its UI and whether it is a task report.
package com.torneno.uicontainer.service;

import com.torneno.suiteapi.type.TypedValue;

public class ReportData {
  private final TypedValue ui;
  private final boolean taskReport;

  public ReportData(TypedValue ui, boolean taskReport) {
    this.ui = ui;
    this.taskReport = taskReport;
  }

  public TypedValue getUi() {
    return ui;
  }

  public boolean isTaskReport() {
    return taskReport;
  }
}
