// Stand-in for the platform's site page widths.
package com.torneno.navigation;

public enum PageWidth {
  STANDARD, MEDIUM, WIDE, FULL
}
