// Stand-in for the platform's error for a service account name that is taken.
package com.torneno.apikey.exceptions;

public class ApiKeyServiceAccountUniquenessException extends ApiKeyException {
  public ApiKeyServiceAccountUniquenessException(String message) {
    super(message);
  }
}
