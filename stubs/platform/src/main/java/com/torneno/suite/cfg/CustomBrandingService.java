// Stand-in for the platform's custom branding: the data file's "tempo" -> "sitename".
package com.torneno.suite.cfg;

import com.torneno.platform.PlatformData;

public interface CustomBrandingService {
  default CustomBranding getCustomBranding() {
    return new CustomBranding(PlatformData.get("tempo").path("sitename").asText("Talsatra"));
  }
}
