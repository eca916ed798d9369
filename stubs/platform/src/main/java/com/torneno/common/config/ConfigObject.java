// Stand-in for the platform's configuration objects: a marker.
package com.torneno.common.config;

public interface ConfigObject {
}
