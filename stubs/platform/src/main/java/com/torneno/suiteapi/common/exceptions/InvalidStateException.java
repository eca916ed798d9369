// Stand-in for the platform's invalid-state failure: a checked exception with a message.
package com.torneno.suiteapi.common.exceptions;

public class InvalidStateException extends Exception {
  public InvalidStateException() {
  }

  public InvalidStateException(String message) {
    super(message);
  }
}
