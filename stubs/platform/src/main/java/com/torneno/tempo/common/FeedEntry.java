// Stand-in for the platform's news feed entry: an entry of a category.
package com.torneno.tempo.common;

public interface FeedEntry extends AtomEntry {
  FeedEntryCategory getCategory();
}
