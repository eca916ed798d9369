// Stand-in for the platform's task entry: its authors and assignees.
package com.torneno.tempo.tasks;

import com.torneno.tempo.common.AtomEntry;

import java.util.Set;

public class TaskFeedEntry implements AtomEntry {
  private final Set<Author> authors;
  private final Set<Author> assignees;

  public TaskFeedEntry(Set<Author> authors, Set<Author> assignees) {
    this.authors = authors;
    this.assignees = assignees;
  }

  @Override
  public Set<Author> getAuthors() {
    return authors;
  }

  public Iterable<Author> getAssignees() {
    return assignees;
  }
}
