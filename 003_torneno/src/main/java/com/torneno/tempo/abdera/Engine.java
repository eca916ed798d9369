package com.torneno.tempo.abdera;

import com.torneno.services.ServiceContext;
import com.torneno.tempo.tasks.CountTasksForUser;

/**
 * The Tempo feed engine; here it counts a user's open tasks.
 */
public class Engine {
  public long getTaskCountForUser(ServiceContext sc) {
    return new CountTasksForUser().getTaskCountForUser(sc);
  }
}
