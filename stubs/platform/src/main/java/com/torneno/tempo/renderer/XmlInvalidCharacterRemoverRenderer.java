// Stand-in for the platform's XML cleaner: drops the characters XML 1.0 does not allow.
package com.torneno.tempo.renderer;

import com.torneno.tempo.common.shared.Renderer;

public class XmlInvalidCharacterRemoverRenderer implements Renderer {
  @Override
  public String render(String text) {
    return text.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "");
  }
}
