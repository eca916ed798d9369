// Stand-in for the platform's SAIL media types.
package com.torneno.sail;

public final class UiMediaType {
  private UiMediaType() {
  }

  public enum ContentType {
    PLAIN_JSON("application/json");

    private final String value;

    ContentType(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
