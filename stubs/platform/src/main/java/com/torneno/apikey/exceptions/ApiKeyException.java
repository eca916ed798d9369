// Stand-in for the platform's API key error.
package com.torneno.apikey.exceptions;

public class ApiKeyException extends Exception {
  public ApiKeyException(String message) {
    super(message);
  }
}
