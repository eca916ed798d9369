// Stand-in for the platform's unknown-version failure: a checked exception with a message.
package com.torneno.suiteapi.common.exceptions;

public class InvalidVersionException extends Exception {
  public InvalidVersionException(String message) {
    super(message);
  }
}
