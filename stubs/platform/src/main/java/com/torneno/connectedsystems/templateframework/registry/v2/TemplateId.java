// Stand-in for the platform's connected system template id: the template's name.
package com.torneno.connectedsystems.templateframework.registry.v2;

public record TemplateId(String name) {
}
