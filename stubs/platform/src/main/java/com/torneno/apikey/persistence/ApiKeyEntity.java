// Stand-in for the platform's stored API key: its owner.
package com.torneno.apikey.persistence;

public class ApiKeyEntity {
  private final ApiKeyOwner owner;

  public ApiKeyEntity(ApiKeyOwner owner) {
    this.owner = owner;
  }

  public ApiKeyOwner getOwner() {
    return owner;
  }
}
