/*
 * Declares a designer form of four required properties, with labels localized for the designer
 * locale from the bundle that the exception mapper also uses. It tests a connection by passing the
 * saved configuration to ClientCredentialsAuthenticator. A successful authorization gives a
 * success result; otherwise the designer-locale error is flattened into the result's message and
 * detail.
 */
package com.talsatra.connectedsystems.templates.sharepoint;

import com.talsatra.auth.AuthorizationResponse;
import com.talsatra.bootstrap.http.InternalHttpClientFactory;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.simplified.sdk.configuration.SimpleConfiguration;
import com.talsatra.connectedsystems.simplified.sdk.connectiontesting.SimpleTestableConnectedSystemTemplate;
import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templateframework.sdk.TemplateId;
import com.talsatra.connectedsystems.templateframework.sdk.connectiontesting.TestConnectionResult;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.ClientCredentialsAuthenticator;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.ClientCredentialsInputs;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.ResponseParser;

/**
 * SharePoint connected system with app-only (client credentials) authentication. Its property keys are the ones
 * ClientCredentialsInputs reads; the test connection gets a token and fetches the site's form digest with it.
 */
@TemplateId(name = "SharePointClientCredentialsConnectedSystem")
public class SharePointClientCredentialsConnectedSystem extends SimpleTestableConnectedSystemTemplate {
  /**
   * Built once per template instance from a method reference to the factory's create method and a
   * new ResponseParser, then reused by every connection test of this instance.
   */
  private final ClientCredentialsAuthenticator authenticator;

  public SharePointClientCredentialsConnectedSystem(InternalHttpClientFactory httpClientFactory) {
    this.authenticator = new ClientCredentialsAuthenticator(httpClientFactory::create, new ResponseParser());
  }

  @Override
  protected SimpleConfiguration getConfiguration(SimpleConfiguration configuration, ExecutionContext executionContext) {
    // The labels use the designer locale and the bundle of ClientCredentialsExceptionMapper, so
    // the form labels and the authenticator's error texts come from one resource bundle.
    Localizer localizer = new Localizer(executionContext.getDesignerLocale(), ClientCredentialsExceptionMapper.BUNDLE);
    // The first argument of each builder is the key the value is stored under. Only instanceUrl
    // carries instruction text, and clientSecret is declared as an encrypted text property rather
    // than plain text.
    return configuration.setProperties(
        textProperty("instanceUrl")
            .label(localizer.getText("connectedsystem.instanceUrl.label"))
            .instructionText(localizer.getText("connectedsystem.instanceUrl.instructions"))
            .isRequired(true)
            .build(),
        textProperty("directoryId").label(localizer.getText("connectedsystem.directoryId.label")).isRequired(true).build(),
        textProperty("applicationId").label(localizer.getText("connectedsystem.applicationId.label")).isRequired(true).build(),
        encryptedTextProperty("clientSecret").label(localizer.getText("connectedsystem.clientSecret.label")).isRequired(true).build());
  }

  @Override
  public TestConnectionResult testConnection(SimpleConfiguration configuration, ExecutionContext executionContext) {
    // The simplified configuration is converted to the framework's Configuration before
    // ClientCredentialsInputs reads it. The same execution context is passed both to build the
    // inputs and to the authenticator.
    AuthorizationResponse<IntegrationError> response = authenticator.validateCredentials(
        ClientCredentialsInputs.fromConnectedSystem(configuration.toConfiguration(), executionContext), executionContext);
    if (response.isSuccess()) {
      return TestConnectionResult.success();
    }
    // The designer-locale error is used. For example, title "Tenant not found" and message "Check
    // the ID" give the result message "Tenant not found: Check the ID", and the detail is passed
    // as a separate field.
    IntegrationError error = response.getErrors().getDesignerError();
    return TestConnectionResult.error(error.getTitle() + ": " + error.getMessage(), error.getDetail());
  }
}
