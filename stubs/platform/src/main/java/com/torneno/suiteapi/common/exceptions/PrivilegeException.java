// Stand-in for the platform's privilege failure: a checked exception with a message.
package com.torneno.suiteapi.common.exceptions;

public class PrivilegeException extends Exception {
  public PrivilegeException(String message) {
    super(message);
  }
}
