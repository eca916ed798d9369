// Stand-in for the platform's missing-object failure: a checked exception with a message.
package com.torneno.exceptions;

public class ObjectNotFoundException extends Exception {
  public ObjectNotFoundException(String message) {
    super(message);
  }
}
