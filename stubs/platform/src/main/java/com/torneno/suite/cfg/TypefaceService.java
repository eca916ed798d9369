// Stand-in for the platform's typefaces: the data file's "tempo" -> "typeface" ({typefaceName, fontList}), or none.
package com.torneno.suite.cfg;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.sites.CustomTypeface;

import java.util.ArrayList;
import java.util.List;

public interface TypefaceService {
  default CustomTypeface getActiveTypefaceForMobile() {
    JsonNode t = PlatformData.get("tempo").path("typeface");
    if (!t.isObject()) {
      return null;
    }
    List<String> fonts = new ArrayList<>();
    t.path("fontList").forEach(f -> fonts.add(f.asText()));
    return new CustomTypeface(new CustomTypeface.Typeface(t.path("typefaceName").asText(), fonts));
  }
}
