// Stand-in for the platform's retryable storage failure: a checked exception with a message.
package com.torneno.kougar.driver.exceptions;

public class SafeRetryException extends Exception {
  public SafeRetryException(String message) {
    super(message);
  }
}
