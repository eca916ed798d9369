// Stand-in for the platform's push sender: no outside service; it keeps every payload it is asked to send.
package com.torneno.process.engine;

import com.torneno.ap2.pushnotifications.FirebasePayload;
import com.torneno.ap2.pushnotifications.FirebaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushNotificationSender {
  private static final List<FirebasePayload> SENT = Collections.synchronizedList(new ArrayList<>());

  public static List<FirebasePayload> sent() {
    synchronized (SENT) {
      return new ArrayList<>(SENT);
    }
  }

  public FirebaseResponse sendRequestToFirebase(FirebasePayload payload) {
    SENT.add(payload);
    return new FirebaseResponse(200);
  }
}
