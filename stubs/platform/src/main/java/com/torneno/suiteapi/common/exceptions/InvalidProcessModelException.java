// Stand-in for the platform's unknown-process-model failure: a checked exception with a message.
package com.torneno.suiteapi.common.exceptions;

public class InvalidProcessModelException extends Exception {
  public InvalidProcessModelException(String message) {
    super(message);
  }
}
