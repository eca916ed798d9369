package com.torneno.tempo.abdera;

import java.util.Set;

/**
 * Loads the display data of a set of users.
 */
public interface UserInfoHelperFactory {
  /**
   * Loads the named users without writing a performance-log entry.
   */
  UserInfoHelper getNoPerformanceLog(Set<String> usernames);
}
