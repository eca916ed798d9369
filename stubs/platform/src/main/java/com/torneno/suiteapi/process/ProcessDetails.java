// Stand-in for the platform's process details: the properties of a started process.
package com.torneno.suiteapi.process;

import java.sql.Timestamp;

public class ProcessDetails {
  protected String name;
  protected Priority priority;
  protected String initiator;
  protected Timestamp startTime;
  protected Timestamp endTime;
  protected Timestamp deadline;
  protected int status;
  protected boolean favorite;
  protected String timezone;

  public String getName() {
    return name;
  }

  public Priority getPriority() {
    return priority;
  }

  public String getInitiator() {
    return initiator;
  }

  public Timestamp getStartTime() {
    return startTime;
  }

  public Timestamp getEndTime() {
    return endTime;
  }

  public Timestamp getDeadline() {
    return deadline;
  }

  public int getStatus() {
    return status;
  }

  public boolean getFavorite() {
    return favorite;
  }

  public String getTimezone() {
    return timezone;
  }

  public static class Priority {
    private final Long id;

    public Priority(Long id) {
      this.id = id;
    }

    public Long getId() {
      return id;
    }
  }
}
