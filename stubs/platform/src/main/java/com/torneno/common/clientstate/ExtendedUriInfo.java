// Stand-in for the platform's request URI information of a client state.
package com.torneno.common.clientstate;

public interface ExtendedUriInfo {
}
