// Stand-in for the platform's service context: the user a service call runs as.
package com.torneno.services;

public interface ServiceContext {
  String getName();
}
