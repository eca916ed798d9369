package com.talsatra.microsoft;

import java.util.Map;

/**
 * Maps a Microsoft identity error code (the number of an AADSTS message) to a bundle key under the given prefix.
 * Codes without their own entry, SharePoint's string codes and null share the prefix's generic key.
 */
public class ErrorCodeMapper {
  private static final Map<String, String> KEYS = Map.of(
      "70011", "invalidScope",
      "700016", "applicationNotFound",
      "7000215", "invalidClientSecret",
      "90002", "tenantNotFound",
      "900023", "invalidTenant");

  public String mapErrorCode(String errorCode, String keyPrefix) {
    return keyPrefix + "." + (errorCode == null ? "generic" : KEYS.getOrDefault(errorCode, "generic"));
  }
}
