// Stand-in for the platform's guarded request: it holds a slot of its guardrail until removed or closed.
package com.torneno.loadguardrails;

public interface PendingRequest<T> extends AutoCloseable {
  boolean isRejected();

  void removeFromConcurrencyQueue();

  @Override
  void close();
}
