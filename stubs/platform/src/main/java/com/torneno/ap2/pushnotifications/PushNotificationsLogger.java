// Stand-in for the platform's push notification log category.
package com.torneno.ap2.pushnotifications;

public class PushNotificationsLogger {
}
