/*
 * Holds the four connected-system values the authenticator needs, with fluent setters that return
 * the same instance so they can be chained.
 */
package com.talsatra.connectedsystems.templates.sharepoint.authenticator;

import com.talsatra.connectedsystems.simplified.sdk.configuration.SimpleConfiguration;
import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.ConfigurationDescriptor;

/**
 * Final only prevents subclassing; any setter can still change the values after construction.
 */
public final class ClientCredentialsInputs {
  private String applicationId;
  private String clientSecret;
  private String directoryId;
  private String instanceUrl;

  /**
   * Reads each value by its configuration key and performs no checks, so empty or absent values
   * surface later as URL or token errors.
   */
  public static ClientCredentialsInputs fromConnectedSystem(ConfigurationDescriptor configDescriptor,
      ExecutionContext executionContext) {
    // The second argument is passed as null.
    SimpleConfiguration connectedSystem = SimpleConfiguration.from(configDescriptor, null, executionContext);

    return new ClientCredentialsInputs()
        .setApplicationId(connectedSystem.getValue("applicationId"))
        .setClientSecret(connectedSystem.getValue("clientSecret"))
        .setInstanceUrl(connectedSystem.getValue("instanceUrl"))
        .setDirectoryId(connectedSystem.getValue("directoryId"));
  }

  public String getApplicationId() {
    return applicationId;
  }

  public ClientCredentialsInputs setApplicationId(String applicationId) {
    this.applicationId = applicationId;
    return this;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public ClientCredentialsInputs setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
    return this;
  }

  public String getDirectoryId() {
    return directoryId;
  }

  public ClientCredentialsInputs setDirectoryId(String directoryId) {
    this.directoryId = directoryId;
    return this;
  }

  public String getInstanceUrl() {
    return instanceUrl;
  }

  public ClientCredentialsInputs setInstanceUrl(String instanceUrl) {
    this.instanceUrl = instanceUrl;
    return this;
  }
}
