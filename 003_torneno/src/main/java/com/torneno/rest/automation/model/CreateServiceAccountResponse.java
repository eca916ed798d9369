package com.torneno.rest.automation.model;

import org.json.JSONObject;

public final class CreateServiceAccountResponse {
  private final String name;

  public CreateServiceAccountResponse(String name) {
    this.name = name;
  }

  /**
   * Gives {"name": value}, the key the request names the account by.
   */
  public String toJson() {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("name", name);

    return jsonObject.toString();
  }
}
