// Stand-in for the platform's symmetric key: name, version and the key (base64), written by Gson.
package com.torneno.security.symmetric;

public class SymmetricKey {
  private final String name;
  private final long version;
  private final String key;

  public SymmetricKey(String name, long version, String key) {
    this.name = name;
    this.version = version;
    this.key = key;
  }
}
