// Stand-in for the platform's text renderers.
package com.torneno.tempo.common.shared;

public interface Renderer {
  String render(String text);
}
