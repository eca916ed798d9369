// Stand-in for the platform's field visibility: shown, hidden, or shown to viewer groups.
package com.torneno.common;

public enum FieldVisibility {
  SHOW, HIDE, GROUPS
}
