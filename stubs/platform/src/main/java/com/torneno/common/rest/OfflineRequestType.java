// Stand-in for the platform's offline request kinds.
package com.torneno.common.rest;

public enum OfflineRequestType {
  OFFLINE_SUBMISSION
}
