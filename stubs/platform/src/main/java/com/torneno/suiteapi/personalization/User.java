// Stand-in for the platform's user: a data file user (its uuid is derived from the username).
package com.torneno.suiteapi.personalization;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class User {
  private final JsonNode user;

  public User(JsonNode user) {
    this.user = user;
  }

  public String getUsername() {
    return user.path("username").asText();
  }

  public String getFirstName() {
    return user.path("firstName").asText();
  }

  public String getLastName() {
    return user.path("lastName").asText();
  }

  public String getEmail() {
    return user.path("email").textValue();
  }

  public String getUuid() {
    return UUID.nameUUIDFromBytes(getUsername().getBytes(StandardCharsets.UTF_8)).toString();
  }
}
