/*
 * Holds a generated API key and serializes it back as a one-field JSON object.
 */
package com.torneno.rest.automation.model;

import org.json.JSONObject;

public final class CreateApiKeyResponse {
  private final String apiKey;

  public CreateApiKeyResponse(String apiKey) {
    this.apiKey = apiKey;
  }

  public String getApiKey() {
    return apiKey;
  }

  public String toJson() {
    JSONObject jsonObject = new JSONObject();
    // Yields {"apiKey":"..."}; org.json drops a null value, which gives {}.
    jsonObject.put("apiKey", apiKey);

    return jsonObject.toString();
  }
}
