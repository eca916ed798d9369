// Stand-in for the platform's unknown-content failure.
package com.torneno.suiteapi.content.exceptions;

public class InvalidContentException extends Exception {
  public InvalidContentException(String message) {
    super(message);
  }
}
