// Stand-in for the platform's client modes.
package com.torneno.common.clientstate;

public enum ClientMode {
  TEMPO, SITES, EMBEDDED
}
