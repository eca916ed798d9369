package com.talsatra.connectedsystems.templates.shared;

import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.error.LocalizedErrorBuilder;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;

/**
 * Builds one IntegrationError from a bundle key: the title, message and detail texts are the key's ".title",
 * ".message" and ".detail" entries, the message and detail filled with their parameters.
 */
public final class ErrorBuilder implements LocalizedErrorBuilder<IntegrationError> {
  private static final ErrorBuilder INSTANCE = new ErrorBuilder();

  private ErrorBuilder() {
  }

  public static ErrorBuilder getInstance() {
    return INSTANCE;
  }

  @Override
  public IntegrationError build(String key, Localizer localizer, ErrorTuple.ErrorParameters parameters) {
    return new IntegrationError(localizer.getText(key + ".title"),
        localizer.getText(key + ".message", parameters.getMessageParameters()),
        localizer.getText(key + ".detail", parameters.getDetailParameters()));
  }
}
