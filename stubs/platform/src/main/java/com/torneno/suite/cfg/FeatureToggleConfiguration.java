// Stand-in for the platform's feature toggles: all off unless the data file turns one on.
package com.torneno.suite.cfg;

public class FeatureToggleConfiguration {
  private boolean devEndpointsEnabled;
  private boolean epexRuntimeEnabled;
  private boolean startProcessSmartServiceOptimizationEnabled;
  private boolean exprInJavaExec;
  private boolean kProcessLockingEnabled;
  private boolean homeFeaturesEnabled;
  private boolean talsatraEngineeringFeatures;
  private boolean dynamicOfflineEnabled;

  public boolean isEPExRuntimeEnabled() {
    return epexRuntimeEnabled;
  }

  public boolean isStartProcessSmartServiceOptimizationEnabled() {
    return startProcessSmartServiceOptimizationEnabled;
  }

  public boolean isExprInJavaExec() {
    return exprInJavaExec;
  }

  public boolean isKProcessLockingEnabled() {
    return kProcessLockingEnabled;
  }

  public boolean isDevEndpointsEnabled() {
    return devEndpointsEnabled;
  }

  public boolean areHomeFeaturesEnabled() {
    return homeFeaturesEnabled;
  }

  public boolean enableTalsatraEngineeringFeatures() {
    return talsatraEngineeringFeatures;
  }

  public boolean isDynamicOfflineEnabled() {
    return dynamicOfflineEnabled;
  }
}
