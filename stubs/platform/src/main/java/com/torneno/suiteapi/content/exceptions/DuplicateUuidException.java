// Stand-in for the platform's failure when a content uuid is taken.
package com.torneno.suiteapi.content.exceptions;

public class DuplicateUuidException extends Exception {
  public DuplicateUuidException(String uuid) {
    super(uuid);
  }
}
