/*
 * Parses a JSON request body into an immutable account name and an admin flag.
 */
package com.torneno.rest.automation.model;

import java.text.ParseException;

import org.json.JSONObject;

public final class CreateServiceAccountRequest {
  private final String name;
  private final boolean isAdmin;

  public CreateServiceAccountRequest(String body) throws ParseException {
    JSONObject jsonObject = new JSONObject(body);
    name = jsonObject.getString("name");
    // The admin key is optional: absent or JSON null gives false, and any other value must be a
    // boolean or the string true or false.
    isAdmin = !jsonObject.isNull("admin") && jsonObject.getBoolean("admin");
  }

  public String getName() {
    return name;
  }

  public boolean isAdmin() {
    return isAdmin;
  }
}
