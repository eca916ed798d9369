// Stand-in for the platform's published data store config: id and name.
package com.torneno.type.external.config;

public record PersistedDataStoreConfig(Long getId, String getName) {
}
