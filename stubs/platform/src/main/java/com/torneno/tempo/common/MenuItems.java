// Stand-in for the platform's Tempo tab titles: the tab's name (one language).
package com.torneno.tempo.common;

import java.util.Locale;

public final class MenuItems {
  private MenuItems() {
  }

  public static String getTitle(Constants.MenuItem menuItem, Locale locale) {
    return menuItem.name().charAt(0) + menuItem.name().substring(1).toLowerCase(Locale.ROOT);
  }
}
