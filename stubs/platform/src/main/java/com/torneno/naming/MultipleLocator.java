// Stand-in for the platform's shard locator: one server, id 0.
package com.torneno.naming;

import com.talsatra.komodo.api.ShardedProcessObjectType;

public final class MultipleLocator {
  private MultipleLocator() {
  }

  public static int getServerId(ShardedProcessObjectType objectType, Long id) {
    return 0;
  }
}
