// Stand-in for the platform's custom typeface: the body text's typeface name and font list.
package com.torneno.sites;

import java.util.List;

public class CustomTypeface {
  private final Typeface bodyText;

  public CustomTypeface(Typeface bodyText) {
    this.bodyText = bodyText;
  }

  public Typeface getBodyText() {
    return bodyText;
  }

  public static class Typeface {
    private final String typefaceName;
    private final List<String> fontList;

    public Typeface(String typefaceName, List<String> fontList) {
      this.typefaceName = typefaceName;
      this.fontList = fontList;
    }

    public String getTypefaceName() {
      return typefaceName;
    }

    public List<String> getFontList() {
      return fontList;
    }
  }
}
