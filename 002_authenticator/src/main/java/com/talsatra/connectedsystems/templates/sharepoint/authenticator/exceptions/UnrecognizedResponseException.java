/*
 * Records only an HTTP status code and reports it through the generic unrecognized-response error
 * key.
 */
package com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions;

import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templates.shared.ErrorBuilder;

public class UnrecognizedResponseException extends ClientCredentialsBaseException {

  private final int statusCode;

  public UnrecognizedResponseException(int statusCode) {
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }

  @Override
  public ErrorTuple<IntegrationError> getIntegrationError(Localizer executionLocalizer, Localizer designerLocalizer) {
    // The status code is the sole message parameter, so a 502 response appears in the message as
    // 502.
    ErrorTuple.ErrorParameters errorParameters = new ErrorTuple.ErrorParameters().messageParameters(new Object[]{getStatusCode()});
    return new ErrorTuple<>("error.unrecognized", ErrorBuilder.getInstance(), executionLocalizer, designerLocalizer, errorParameters);
  }
}
