// Stand-in for the platform's task count: the data file's "tasks" (id -> {assignees, completed}) open for the user.
package com.torneno.tempo.tasks;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.services.ServiceContext;

public class CountTasksForUser {
  public int getTaskCountForUser(ServiceContext sc) {
    int count = 0;
    for (JsonNode task : PlatformData.get("tasks")) {
      for (JsonNode assignee : task.path("assignees")) {
        if (assignee.asText().equals(sc.getName()) && !task.path("completed").asBoolean()) {
          count++;
        }
      }
    }
    return count;
  }
}
