// Stand-in for the platform's web API error body: {"error": code, "message": text, "title": text}.
package com.torneno.common.webapi;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.TalsatraException;

import java.util.Locale;

import org.json.JSONObject;

public class WebApiErrorBuilder {
  private final JSONObject error = new JSONObject();

  public WebApiErrorBuilder(String errorCode) {
    error.put("error", errorCode);
  }

  public WebApiErrorBuilder(ErrorCode errorCode, Locale locale, String message) {
    this(errorCode.name());
    setMessage(message);
  }

  public WebApiErrorBuilder(TalsatraException exception, Locale locale) {
    this(exception.getErrorCode().name());
    setMessage(exception.getMessage());
  }

  public WebApiErrorBuilder setMessage(String message) {
    error.put("message", message);
    return this;
  }

  public WebApiErrorBuilder setTitle(String title) {
    error.put("title", title);
    return this;
  }

  public String build() {
    return error.toString();
  }
}
