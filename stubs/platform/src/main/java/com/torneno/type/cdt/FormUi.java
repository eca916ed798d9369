// Stand-in for the platform's task form UI: a UiConfig with the task id.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypeService;

public class FormUi extends UiConfig {
  public FormUi(TypeService ts) {
    super("FormUi", null);
  }

  public void setTaskId(Long taskId) {
    fields.put("taskId", taskId);
  }
}
