// Stand-in for the platform's unknown-version failure.
package com.torneno.suiteapi.common.exceptions;

public class InvalidVersionException extends Exception {
  public InvalidVersionException(String message) {
    super(message);
  }
}
