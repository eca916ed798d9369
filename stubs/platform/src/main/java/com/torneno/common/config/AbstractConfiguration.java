// Stand-in for the platform's configuration base class (values come from ConfigurationFactory).
package com.torneno.common.config;

public abstract class AbstractConfiguration {
}
