// Stand-in for the platform's unknown-activity failure: a checked exception with a message.
package com.torneno.suiteapi.process.exceptions;

public class InvalidActivityException extends Exception {
  public InvalidActivityException(String message) {
    super(message);
  }
}
