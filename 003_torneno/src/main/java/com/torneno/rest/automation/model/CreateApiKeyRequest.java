/*
 * Parses a JSON request body into an immutable username and alias, taking the username from the
 * "name" key.
 */
package com.torneno.rest.automation.model;

import java.text.ParseException;

import org.json.JSONObject;

public final class CreateApiKeyRequest {
  private final String username;
  private final String alias;

  public CreateApiKeyRequest(String body) throws ParseException {
    JSONObject jsonObject = new JSONObject(body);
    // getString throws when either key is missing, so both keys are required.
    username = jsonObject.getString("name");
    alias = jsonObject.getString("alias");
  }

  public String getUsername() {
    return username;
  }

  public String getAlias() {
    return alias;
  }
}
