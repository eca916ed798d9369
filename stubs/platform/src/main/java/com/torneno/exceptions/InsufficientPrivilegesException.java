// Stand-in for the platform's missing-privileges failure: a checked exception with a message.
package com.torneno.exceptions;

public class InsufficientPrivilegesException extends Exception {
  public InsufficientPrivilegesException(String message) {
    super(message);
  }
}
