// Stand-in for the platform's user reference.
package com.torneno.type.refs;

public interface UserRef {
  String getUsername();
}
