// Stand-in for the platform's failure when a content name is taken in its folder.
package com.torneno.suiteapi.content.exceptions;

public class InsufficientNameUniquenessException extends Exception {
  public InsufficientNameUniquenessException(String name) {
    super(name);
  }
}
