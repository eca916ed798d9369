// Stand-in for the platform's unknown-process failure: a checked exception with a message.
package com.torneno.suiteapi.process.exceptions;

public class InvalidProcessException extends Exception {
  public InvalidProcessException(String message) {
    super(message);
  }
}
