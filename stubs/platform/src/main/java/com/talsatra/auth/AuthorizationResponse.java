// Stand-in for the platform's authorization result: an access token, or the localized errors of the failure.
package com.talsatra.auth;

import com.talsatra.bootstrap.error.ErrorTuple;

public class AuthorizationResponse<T> {
  private final String accessToken;
  private final ErrorTuple<T> errors;

  private AuthorizationResponse(String accessToken, ErrorTuple<T> errors) {
    this.accessToken = accessToken;
    this.errors = errors;
  }

  public static <T> AuthorizationResponse<T> success(String accessToken) {
    return new AuthorizationResponse<>(accessToken, null);
  }

  public static <T> AuthorizationResponse<T> error(ErrorTuple<T> errors) {
    return new AuthorizationResponse<>(null, errors);
  }

  public boolean isSuccess() {
    return errors == null;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public ErrorTuple<T> getErrors() {
    return errors;
  }
}
