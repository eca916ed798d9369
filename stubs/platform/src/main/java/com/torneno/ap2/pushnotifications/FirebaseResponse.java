// Stand-in for the platform's push service response: the HTTP status code.
package com.torneno.ap2.pushnotifications;

public class FirebaseResponse {
  private final int responseCode;

  public FirebaseResponse(int responseCode) {
    this.responseCode = responseCode;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public enum PushOutcome {
    EXPIRED_TOKEN
  }
}
