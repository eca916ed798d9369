// Stand-in for the platform's feed entries: each has authors (users or groups, by id).
package com.torneno.tempo.common;

import java.util.Set;

public interface AtomEntry {
  Set<Author> getAuthors();

  class Author {
    public final String id;
    public final boolean isUser;

    public Author(String id, boolean isUser) {
      this.id = id;
      this.isUser = isUser;
    }
  }
}
