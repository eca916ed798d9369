// Stand-in for the platform's plug-in metrics: counters and summed response times, keyed by name.
package com.torneno.monitoring.prometheus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginMetrics {
  private final Map<String, Long> values = new ConcurrentHashMap<>();

  public long get(String name) {
    return values.getOrDefault(name, 0L);
  }

  private void add(String name, long n) {
    values.merge(name, n, Long::sum);
  }

  public void incrementWriteToDataStoreExecutions() {
    add("writeToDataStoreExecutions", 1);
  }

  public void incrementWriteToDataStoreReplicatedExecutions() {
    add("writeToDataStoreReplicatedExecutions", 1);
  }

  public void incrementWriteToDataStoreErrors() {
    add("writeToDataStoreErrors", 1);
  }

  public void incrementWriteToDataStoreReplicatedErrors() {
    add("writeToDataStoreReplicatedErrors", 1);
  }

  public void logWriteToDataStoreResponseTime(long elapsedMs) {
    add("writeToDataStoreResponseTimeMs", elapsedMs);
  }

  public void logWriteToDataStoreReplicatedResponseTime(long elapsedMs) {
    add("writeToDataStoreReplicatedResponseTimeMs", elapsedMs);
  }
}
