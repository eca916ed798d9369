// Stand-in for the platform's connected system template description: its name and logos.
package com.torneno.connectedsystems.templateframework.registry.v2;

public record ConnectedSystemInfo(String getName, CstLogoInfo getCstLogoInfo) {
}
