// Stand-in for the platform's content query filter: documents or folders.
package com.torneno.suiteapi.content;

public final class ContentFilter {
  public static final ContentFilter DOCUMENTS = new ContentFilter("documents");
  public static final ContentFilter FOLDERS = new ContentFilter("folders");

  private final String section;

  private ContentFilter(String section) {
    this.section = section;
  }

  /** The data file section of the content this filter selects. */
  public String section() {
    return section;
  }
}
