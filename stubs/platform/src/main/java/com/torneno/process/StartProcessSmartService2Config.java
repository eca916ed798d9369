// Stand-in for the platform's start-process settings: details are retried for timeoutMs from now, the
// backoff growing with each attempt.
package com.torneno.process;

public class StartProcessSmartService2Config {
  private long timeoutMs = 10000;
  private long backoffMs = 100;

  public long getDeadline() {
    return System.currentTimeMillis() + timeoutMs;
  }

  public long getComputeDetailsBackoffMs(long attempt) {
    return backoffMs * attempt;
  }
}
