package com.torneno.rest.record.data;

import com.torneno.tempo.common.AtomEntry;
import com.torneno.type.refs.UserRef;

import java.util.Set;

/**
 * One record item of a records feed: its authors and, for an item that describes a user (a user
 * record), that user.
 */
public class RecordItemAtomEntry implements AtomEntry {
  private final Set<Author> authors;
  private final UserRef user;

  public RecordItemAtomEntry(Set<Author> authors, UserRef user) {
    this.authors = authors;
    this.user = user;
  }

  @Override
  public Set<Author> getAuthors() {
    return authors;
  }

  /**
   * @return the user the item describes, or null when it describes none
   */
  public UserRef getUserIfPresent() {
    return user;
  }
}
