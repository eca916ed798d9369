// Stand-in for the platform's notification settings: at most 500 recipients by default.
package com.torneno.ap2.service;

public class NotificationConfiguration {
  private int maxRecipients = 500;

  public int getMaxRecipients() {
    return maxRecipients;
  }
}
