// Stand-in for the platform's error description: code, title and message.
package com.torneno.exceptions;

public class TalsatraError {
  private final String code;
  private final String title;
  private final String message;

  public TalsatraError(String code, String title, String message) {
    this.code = code;
    this.title = title;
    this.message = message;
  }

  public String getCode() {
    return code;
  }

  public String getTitle() {
    return title;
  }

  public String getMessageWithCode() {
    return message + " (" + code + ")";
  }
}
