// Stand-in for the platform's storage failure: a checked exception with a message.
package com.torneno.suiteapi.common.exceptions;

public class TalsatraStorageException extends Exception {
  public TalsatraStorageException(String message) {
    super(message);
  }
}
