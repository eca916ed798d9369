// Stand-in for the platform's stored news entry: category, source, recipient, viewers and participants.
package com.torneno.tempo.rdbms;

import com.torneno.tempo.common.FeedEntry;
import com.torneno.tempo.common.FeedEntryCategory;
import com.torneno.type.refs.UserOrGroup;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class EventFeedEntry implements FeedEntry {
  private final FeedEntryCategory category;
  private final Set<Author> authors;
  private final String source;
  private final String recipientUsername;
  private final Collection<String> viewerUsernames;
  private final List<UserOrGroup> participants;

  public EventFeedEntry(FeedEntryCategory category, Set<Author> authors, String source, String recipientUsername,
      Collection<String> viewerUsernames, List<UserOrGroup> participants) {
    this.category = category;
    this.authors = authors;
    this.source = source;
    this.recipientUsername = recipientUsername;
    this.viewerUsernames = viewerUsernames;
    this.participants = participants;
  }

  @Override
  public FeedEntryCategory getCategory() {
    return category;
  }

  @Override
  public Set<Author> getAuthors() {
    return authors;
  }

  public String getSource() {
    return source;
  }

  public String getRecipientUsername() {
    return recipientUsername;
  }

  public Collection<String> getViewerUsernames() {
    return viewerUsernames;
  }

  public List<UserOrGroup> getParticipants() {
    return participants;
  }
}
