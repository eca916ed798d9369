// Stand-in for the platform's custom branding service: the data file's "customBranding" {sitename}.
package com.torneno.suite.cfg;

import com.torneno.platform.PlatformData;

public interface CustomBrandingService {
  default CustomBranding getCustomBranding() {
    return new CustomBranding(PlatformData.get("customBranding").path("sitename").asText());
  }
}
