// Stand-in for the platform's localization texts (its bundle is named after it).
package com.torneno.core;

public final class Localization {
  private Localization() {
  }
}
