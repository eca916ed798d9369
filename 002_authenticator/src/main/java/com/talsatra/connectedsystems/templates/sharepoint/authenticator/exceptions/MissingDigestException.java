/*
 * Signals that the instance answered the digest request without a digest, even though a token had
 * been issued, and maps it to a fixed localized key.
 */
package com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions;

import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templates.shared.ErrorBuilder;

public class MissingDigestException extends ClientCredentialsBaseException {
  @Override
  public ErrorTuple<IntegrationError> getIntegrationError(Localizer executionLocalizer, Localizer designerLocalizer) {
    return new ErrorTuple<>("error.testConnection.missingDigest", ErrorBuilder.getInstance(), executionLocalizer, designerLocalizer, 5);
  }
}
