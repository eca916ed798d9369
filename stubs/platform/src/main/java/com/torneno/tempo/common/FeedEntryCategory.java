// Stand-in for the platform's news entry categories.
package com.torneno.tempo.common;

public enum FeedEntryCategory {
  POST, KUDOS, SOCIAL_TASK, SYSTEM_EVENT;

  public boolean isSocialTask() {
    return this == SOCIAL_TASK;
  }
}
