// Stand-in for the platform's smart-service context: the user running the node.
package com.torneno.suiteapi.process.framework;

public interface SmartServiceContext {
  String getUsername();
}
