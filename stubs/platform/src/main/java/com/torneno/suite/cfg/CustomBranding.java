// Stand-in for the platform's custom branding: the site name.
package com.torneno.suite.cfg;

public record CustomBranding(String getSitename) {
}
