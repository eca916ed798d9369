// Stand-in for the platform's SAIL environment: a marker the host hands over.
package com.torneno.sail.contracts;

public interface SailEnvironment {
}
