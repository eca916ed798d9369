package com.torneno.rest.task;

/**
 * The task REST service; only its task-list views are needed here.
 */
public class TaskRestService {
  /**
   * The task-list views, each sent to clients under a stable key.
   */
  public enum TaskView {
    ALL_TASKS("all"),
    OFFLINE("offline");

    private final String key;

    TaskView(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }
  }
}
