// Stand-in for the platform's sync scheduling failure.
package com.torneno.record.service;

public class ScheduleManagerException extends Exception {
  public ScheduleManagerException(String message) {
    super(message);
  }
}
