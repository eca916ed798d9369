// Stand-in for the platform's request URI information of a client state: the URI that updates go to.
package com.torneno.common.clientstate;

public interface ExtendedUriInfo {
  void setUpdateUri(String updateUri);

  String getUpdateUri();
}
