// Stand-in for the platform's sharded object kinds.
package com.talsatra.komodo.api;

public enum ShardedProcessObjectType {
  PROCESS
}
