// Stand-in for the platform's translation string properties.
package com.torneno.translation.persistence;

public enum TranslationStringProperty {
  UUID("uuid"),
  TRANSLATOR_NOTES("translatorNotes");

  private final String propertyName;

  TranslationStringProperty(String propertyName) {
    this.propertyName = propertyName;
  }

  public String getPropertyName() {
    return propertyName;
  }
}
