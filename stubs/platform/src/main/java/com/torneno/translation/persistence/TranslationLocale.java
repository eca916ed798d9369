// Stand-in for the platform's translation locale: its id and Java locale.
package com.torneno.translation.persistence;

import java.util.Locale;

public class TranslationLocale {
  private final Long id;
  private final Locale javaLocale;

  public TranslationLocale(Long id, Locale javaLocale) {
    this.id = id;
    this.javaLocale = javaLocale;
  }

  public Long getId() {
    return id;
  }

  public Locale getJavaLocale() {
    return javaLocale;
  }
}
