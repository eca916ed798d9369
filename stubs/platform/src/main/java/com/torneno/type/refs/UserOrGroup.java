// Stand-in for the platform's user-or-group reference.
package com.torneno.type.refs;

import java.util.ArrayList;
import java.util.List;

public class UserOrGroup {
  private final UserRef user;

  public UserOrGroup(UserRef user) {
    this.user = user;
  }

  public static Iterable<UserRef> getUsers(List<UserOrGroup> usersOrGroups) {
    List<UserRef> users = new ArrayList<>();
    usersOrGroups.stream().filter(u -> u.user != null).forEach(u -> users.add(u.user));
    return users;
  }
}
