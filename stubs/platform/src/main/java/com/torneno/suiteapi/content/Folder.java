// Stand-in for the platform's folder: a content item with security and visibility bits.
package com.torneno.suiteapi.content;

public class Folder extends Content {
  private int security;
  private int visibility;

  public void addSecurity(int securityBits) {
    security |= securityBits;
  }

  public void addVisibility(int visibilityBits) {
    visibility |= visibilityBits;
  }

  public void removeVisibility(int visibilityBits) {
    visibility &= ~visibilityBits;
  }

  public int getSecurity() {
    return security;
  }

  public int getVisibility() {
    return visibility;
  }
}
