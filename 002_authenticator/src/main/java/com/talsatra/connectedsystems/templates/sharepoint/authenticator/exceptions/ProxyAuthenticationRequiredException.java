/*
 * Maps to the invalid-proxy-credentials error key with no parameters; it records nothing about the
 * proxy or the response, so every occurrence yields the same message.
 */
package com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions;

import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templates.shared.ErrorBuilder;

public class ProxyAuthenticationRequiredException extends ClientCredentialsBaseException {
  @Override
  public ErrorTuple<IntegrationError> getIntegrationError(Localizer executionLocalizer, Localizer designerLocalizer) {
    return new ErrorTuple<>("error.invalidProxyCreds", ErrorBuilder.getInstance(), executionLocalizer, designerLocalizer);
  }
}
