// Stand-in for the platform's unknown-type failure: a checked exception with a message.
package com.torneno.suiteapi.type.exceptions;

public class InvalidTypeException extends Exception {
  public InvalidTypeException(String message) {
    super(message);
  }
}
