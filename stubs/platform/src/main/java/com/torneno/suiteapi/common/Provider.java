// Stand-in for the platform's service provider entry.
package com.torneno.suiteapi.common;

public interface Provider<T> {
  T get();
}
