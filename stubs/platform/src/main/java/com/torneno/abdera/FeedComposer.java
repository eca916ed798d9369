// Stand-in for the platform's feed composer: a new, empty Abdera feed.
package com.torneno.abdera;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Feed;

public interface FeedComposer {
  default Feed compose() {
    return Abdera.getInstance().newFeed();
  }
}
