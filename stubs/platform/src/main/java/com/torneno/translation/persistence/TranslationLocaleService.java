// Stand-in for the platform's translation locales: the data file's translations.locales [{id, locale}].
package com.torneno.translation.persistence;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

import java.util.Locale;

public interface TranslationLocaleService {
  default TranslationLocale get(Long id) {
    for (JsonNode l : PlatformData.get("translations").path("locales")) {
      if (l.path("id").asLong() == id) {
        return new TranslationLocale(id, Locale.forLanguageTag(l.path("locale").asText().replace('_', '-')));
      }
    }
    throw new IllegalArgumentException("No translation locale " + id);
  }
}
