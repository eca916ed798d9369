// Stand-in for the platform's integration error: the title, message and detail texts shown to the user.
package com.talsatra.connectedsystems.templateframework.sdk;

public class IntegrationError {
  private final String title;
  private final String message;
  private final String detail;

  public IntegrationError(String title, String message, String detail) {
    this.title = title;
    this.message = message;
    this.detail = detail;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public String getDetail() {
    return detail;
  }
}
