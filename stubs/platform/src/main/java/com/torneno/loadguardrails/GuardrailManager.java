// Stand-in for the platform's load guardrail: at most `limit` requests hold a slot at once; a request over the
// limit is rejected. A slot is freed once, by removeFromConcurrencyQueue() or close().
package com.torneno.loadguardrails;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GuardrailManager {
  private final int limit;
  private final AtomicInteger inFlight = new AtomicInteger();

  public GuardrailManager(int limit) {
    this.limit = limit;
  }

  public PendingRequest<?> request(String requestTypeName) {
    boolean rejected = inFlight.incrementAndGet() > limit;
    if (rejected) {
      inFlight.decrementAndGet();
    }
    AtomicBoolean released = new AtomicBoolean(rejected);
    return new PendingRequest<String>() {
      @Override
      public boolean isRejected() {
        return rejected;
      }

      @Override
      public void removeFromConcurrencyQueue() {
        if (released.compareAndSet(false, true)) {
          inFlight.decrementAndGet();
        }
      }

      @Override
      public void close() {
        removeFromConcurrencyQueue();
      }
    };
  }
}
