/*
 * Common parent of the authentication failures that can describe themselves as localized
 * integration errors, given an execution localizer and a designer localizer.
 */
package com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions;

import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;

public abstract class ClientCredentialsBaseException extends Exception {
  public abstract ErrorTuple<IntegrationError> getIntegrationError(Localizer executionLocalizer, Localizer designerLocalizer);
}
