package com.talsatra.connectedsystems.templates.sharepoint;

import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.io.ResponseSizeException;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templates.shared.ErrorBuilder;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions.ClientCredentialsBaseException;

import java.net.URISyntaxException;

/**
 * Turns what the client credentials authenticator catches into an error pair localized for the execution and the
 * designer locales, from the SharePoint bundle.
 */
public class ClientCredentialsExceptionMapper {
  static final String BUNDLE = ClientCredentialsExceptionMapper.class.getPackage().getName() + ".resources";

  private final Localizer executionLocalizer;
  private final Localizer designerLocalizer;

  public ClientCredentialsExceptionMapper(ExecutionContext executionContext) {
    this.executionLocalizer = new Localizer(executionContext.getExecutionLocale(), BUNDLE);
    this.designerLocalizer = new Localizer(executionContext.getDesignerLocale(), BUNDLE);
  }

  /**
   * The exception's own error for a ClientCredentialsBaseException. Otherwise the message names the exception's
   * class and the detail carries its message; a URISyntaxException can only come from the token URL, which the
   * directory ID completes.
   */
  public ErrorTuple<IntegrationError> getIntegrationError(Exception e) {
    if (e instanceof ClientCredentialsBaseException) {
      return ((ClientCredentialsBaseException) e).getIntegrationError(executionLocalizer, designerLocalizer);
    }
    String key;
    if (e instanceof ResponseSizeException) {
      key = "error.responseTooLarge";
    } else if (e instanceof URISyntaxException) {
      key = "error.invalidDirectoryId";
    } else {
      key = "error.connection";
    }
    ErrorTuple.ErrorParameters errorParameters = new ErrorTuple.ErrorParameters()
        .messageParameters(new Object[]{e.getClass().getSimpleName()})
        .detailParameters(new Object[]{String.valueOf(e.getMessage())});
    return new ErrorTuple<>(key, ErrorBuilder.getInstance(), executionLocalizer, designerLocalizer, errorParameters);
  }
}
