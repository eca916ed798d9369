// Stand-in for the platform's user-or-group reference: a username or a group id.
package com.torneno.suiteapi.common;

public class LocalObject {
  private final String username;
  private final Long groupId;

  public LocalObject(String username) {
    this(username, null);
  }

  public LocalObject(Long groupId) {
    this(null, groupId);
  }

  private LocalObject(String username, Long groupId) {
    this.username = username;
    this.groupId = groupId;
  }

  public String getUsername() {
    return username;
  }

  public Long getGroupId() {
    return groupId;
  }
}
