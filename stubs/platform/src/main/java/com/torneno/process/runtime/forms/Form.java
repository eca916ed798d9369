// Stand-in for the platform's process form: its task, type, mobile flag and UI.
package com.torneno.process.runtime.forms;

import com.torneno.suiteapi.type.TypedValue;

public class Form {
  private final Long taskId;
  private final FormType type;
  private final boolean mobileEnabled;
  private final TypedValue ui;

  public Form(Long taskId, FormType type, boolean mobileEnabled, TypedValue ui) {
    this.taskId = taskId;
    this.type = type;
    this.mobileEnabled = mobileEnabled;
    this.ui = ui;
  }

  public Long getTaskId() {
    return taskId;
  }

  public FormType getType() {
    return type;
  }

  public boolean isMobileEnabled() {
    return mobileEnabled;
  }

  public TypedValue getUi() {
    return ui;
  }

  public enum FormType {
    TASK_FORM, QUICK_TASK_FORM
  }
}
