// Stand-in for the platform's suite configuration provider (type only).
package com.torneno.suite;

public interface SuiteConfigurationProvider {
}
