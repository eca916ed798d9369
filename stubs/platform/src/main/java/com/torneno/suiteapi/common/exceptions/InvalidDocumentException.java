// Stand-in for the platform's unknown-document failure.
package com.torneno.suiteapi.common.exceptions;

public class InvalidDocumentException extends Exception {
  public InvalidDocumentException(String message) {
    super(message);
  }
}
