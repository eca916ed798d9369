// Stand-in for the platform's people decoding: user-or-group references split into usernames and group ids.
package com.torneno.suiteapi.process;

import com.torneno.suiteapi.common.LocalObject;

import java.util.ArrayList;
import java.util.List;

public final class TypedVariableUtils {
  private TypedVariableUtils() {
  }

  public static People decodePeopleObjects(LocalObject[] recipients) {
    List<String> users = new ArrayList<>();
    List<Long> groups = new ArrayList<>();
    for (LocalObject o : recipients) {
      if (o.getGroupId() != null) {
        groups.add(o.getGroupId());
      } else {
        users.add(o.getUsername());
      }
    }
    return new People(users.toArray(new String[0]), groups.toArray(new Long[0]));
  }

  public static class People {
    private final String[] users;
    private final Long[] groups;

    People(String[] users, Long[] groups) {
      this.users = users;
      this.groups = groups;
    }

    public String[] getUsers() {
      return users;
    }

    public Long[] getGroups() {
      return groups;
    }
  }
}
