/*
 * Only the access token differs from the wrapped context. The locales, proxy settings and
 * connection tester all come from the delegate, so code that takes an ExecutionContext, such as
 * SharePointRequestFactory, can be given a token obtained at run time.
 */
package com.talsatra.connectedsystems.templates.sharepoint;

import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.ProxyConfigurationData;
import com.talsatra.connectedsystems.templateframework.sdk.services.DataSourceConnectionTester;

import java.util.Locale;

/**
 * The wrapped execution context with an access token, which SharePoint requests send as their bearer token.
 */
public class ExecutionContextImpl implements ExecutionContext {
  private final ExecutionContext delegate;
  private final String accessToken;

  /**
   * The delegate must not be null, because every getter except getAccessToken calls it.
   */
  public ExecutionContextImpl(ExecutionContext delegate, String accessToken) {
    this.delegate = delegate;
    this.accessToken = accessToken;
  }

  @Override
  public String getAccessToken() {
    // Returned exactly as it was passed to the constructor; the delegate's own token is never
    // consulted.
    return accessToken;
  }

  @Override
  public Locale getDesignerLocale() {
    return delegate.getDesignerLocale();
  }

  @Override
  public Locale getExecutionLocale() {
    return delegate.getExecutionLocale();
  }

  @Override
  public ProxyConfigurationData getProxyConfigurationData() {
    return delegate.getProxyConfigurationData();
  }

  @Override
  public DataSourceConnectionTester getDataSourceConnectionTester() {
    return delegate.getDataSourceConnectionTester();
  }
}
