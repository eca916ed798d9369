// Stand-in for the platform's task form UI source: the task's process.
package com.torneno.uidesigner;

public class TaskFormUiSource {
  private final Long processId;

  public TaskFormUiSource(Long processId) {
    this.processId = processId;
  }

  public Long getProcessId() {
    return processId;
  }
}
