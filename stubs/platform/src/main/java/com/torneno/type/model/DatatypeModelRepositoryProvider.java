// Stand-in for the platform's data type model repositories: handed to the data store config repository.
package com.torneno.type.model;

public interface DatatypeModelRepositoryProvider {
}
