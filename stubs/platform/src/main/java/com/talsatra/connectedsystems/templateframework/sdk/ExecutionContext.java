// Stand-in for the platform's template execution context: what the integration framework hands a template.
package com.talsatra.connectedsystems.templateframework.sdk;

import com.talsatra.connectedsystems.templateframework.sdk.services.DataSourceConnectionTester;

import java.util.Locale;

public interface ExecutionContext {
  Locale getDesignerLocale();

  Locale getExecutionLocale();

  String getAccessToken();

  ProxyConfigurationData getProxyConfigurationData();

  DataSourceConnectionTester getDataSourceConnectionTester();
}
