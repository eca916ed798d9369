// Stand-in for the platform's offline client interactions, named by URN (urn:talsatra:interaction:<name>).
package com.torneno.common.rest;

public enum ClientInteractionType {
  PRE_SUBMISSION;

  public static ClientInteractionType fromUrn(String urn) {
    for (ClientInteractionType type : values()) {
      if (("urn:talsatra:interaction:" + type.name().toLowerCase()).equals(urn)) {
        return type;
      }
    }
    return null;
  }
}
