// Stand-in for the platform's process summary: ids and names of a process and its model.
package com.torneno.suiteapi.process;

public class ProcessSummary {
  private final Long id;
  private final Long processModelId;
  private final String name;
  private final String processModelName;

  public ProcessSummary(Long id, Long processModelId, String name, String processModelName) {
    this.id = id;
    this.processModelId = processModelId;
    this.name = name;
    this.processModelName = processModelName;
  }

  public Long getId() {
    return id;
  }

  public Long getProcessModelId() {
    return processModelId;
  }

  public String getName() {
    return name;
  }

  public String getProcessModelName() {
    return processModelName;
  }
}
