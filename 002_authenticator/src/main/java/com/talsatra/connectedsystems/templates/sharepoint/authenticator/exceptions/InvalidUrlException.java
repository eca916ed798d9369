/*
 * Reports an instance URL that failed to parse, using only the type of the parse failure as the
 * message parameter.
 */
package com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions;

import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templates.shared.ErrorBuilder;

public final class InvalidUrlException extends ClientCredentialsBaseException {
  private final String reason;

  public InvalidUrlException(Exception cause) {
    // Keeps only the simple class name, such as MalformedURLException, so the cause's own message
    // is not shown and the cause is not chained.
    this.reason = cause.getClass().getSimpleName();
  }

  @Override
  public ErrorTuple<IntegrationError> getIntegrationError(Localizer executionLocalizer, Localizer designerLocalizer) {
    ErrorTuple.ErrorParameters errorParameters = ErrorTuple.createErrorParameters().messageParameters(new Object[]{reason});
    return new ErrorTuple<>("error.testConnection.invalidInstanceUrl", ErrorBuilder.getInstance(), executionLocalizer, designerLocalizer, errorParameters);
  }
}
