// Stand-in for the platform's push log lines.
package com.torneno.ap2.pushnotifications;

public final class PushNotificationsLogger {
  private PushNotificationsLogger() {
  }

  public static String buildPayloadLogMessage(FirebasePayload payload, int responseCode) {
    return payload + " -> " + responseCode;
  }
}
