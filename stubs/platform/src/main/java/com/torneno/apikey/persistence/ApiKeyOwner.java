// Stand-in for the platform's API key owners.
package com.torneno.apikey.persistence;

public enum ApiKeyOwner {
  USER,
  TALSATRA_PORTALS
}
