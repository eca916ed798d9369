// Stand-in for the platform's unknown-group failure: a checked exception with a message.
package com.torneno.suiteapi.common.exceptions;

public class InvalidGroupException extends Exception {
  public InvalidGroupException(String message) {
    super(message);
  }
}
