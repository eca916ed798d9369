// Stand-in for the platform's push response handling: nothing to do for the stand-in sender's responses.
package com.torneno.ap2.pushnotifications;

public class FirebaseResponseHandler {
  public void handleFirebaseResponse(FirebaseResponse response, FirebasePayload payload, boolean fromSmartService) {
  }
}
