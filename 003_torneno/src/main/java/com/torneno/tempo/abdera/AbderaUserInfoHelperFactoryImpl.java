/*
 * Builds and applies per-request user information for Atom feed entries. The list-based get
 * collects every username the entries refer to, plus the requesting user, and passes them to the
 * parent factory. The resulting helper is stored on the request with setUserInfoHelper and read
 * back with get(request). extractPersons, getAvatarLink and getUserAboutLink all read that stored
 * helper, so it must be set on the request before they run. A social task the current user sent to
 * someone else loses the user's own about link and, when a display name is given, their contact
 * details.
 */
package com.torneno.tempo.abdera;

import com.torneno.ag.util.UserPhotoFactory;
import com.torneno.ag.util.UserPhotos;
import com.torneno.common.RestAvatarUrlGenerator;
import com.torneno.common.collect.Collections3;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.rest.record.data.RecordItemAtomEntry;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.tempo.common.AtomEntry;
import com.torneno.tempo.common.FeedEntry;
import com.torneno.tempo.common.FeedEntryCategory;
import com.torneno.tempo.common.shared.Renderer;
import com.torneno.tempo.rdbms.EventFeedEntry;
import com.torneno.tempo.renderer.XmlInvalidCharacterRemoverRenderer;
import com.torneno.tempo.tasks.TaskFeedEntry;
import com.torneno.tempo.util.ImageHelper;
import com.torneno.type.refs.UserOrGroup;
import com.torneno.type.refs.UserRef;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.abdera.model.Person;
import org.apache.abdera.protocol.server.RequestContext;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AbderaUserInfoHelperFactoryImpl extends UserInfoHelperFactoryImpl implements AbderaUserInfoHelperFactory {
  private static final Logger LOGGER = Logger.getLogger(UserInfoHelper.class);
  private final ServiceContextProvider serviceContextProvider;

  public AbderaUserInfoHelperFactoryImpl(final UserService userService, final ImageHelper imageHelper, final UserPhotoFactory userPhotoFactory, final ServiceContextProvider serviceContextProvider, final RestAvatarUrlGenerator restAvatarUrlGenerator, final OpaqueUrlBuilder opaqueUrlBuilder) {
    super(userService, imageHelper, userPhotoFactory, restAvatarUrlGenerator, opaqueUrlBuilder);
    this.serviceContextProvider = serviceContextProvider;
  }

  /**
   * Create a new UserInfoHelper from the supplied entries
   */
  @Override
  public UserInfoHelper get(final List<? extends AtomEntry> entries) {
    // The requester's name comes from the current service context, so the helper always includes
    // that user even if no entry mentions them.
    final ServiceContext sc = serviceContextProvider.get();
    final Set<String> usernames = getUniqueUsers(sc.getName(), entries);
    return super.get(usernames);
  }

  @Override
  public UserInfoHelper get(final RequestContext request) {
    // Reads back the helper that setUserInfoHelper stored under KEY_INFO in request scope, so each
    // request carries its own helper.
    return (UserInfoHelper)request.getAttribute(RequestContext.Scope.REQUEST, KEY_INFO);
  }

  @Override
  public void setUserInfoHelper(final UserInfoHelper userInfoHelper, final RequestContext request) {
    request.setAttribute(KEY_INFO, userInfoHelper);
  }

  /**
   * Get list of persons for the entry.
   * Format the persons based on the user who is making the request.
   */
  @Override
  public List<Person> extractPersons(final AtomEntry entry, final RequestContext request) {
    return extractPersons(entry, request, null);
  }

  /**
   * Shared and static: the system-event source text becomes an Atom author name, so characters not
   * allowed in XML are stripped first.
   */
  private static final Renderer invalidXmlCleaner = new XmlInvalidCharacterRemoverRenderer();

  @Override
  public List<Person> extractPersons(final AtomEntry entry, final RequestContext request, final String me) {
    //Handle system events differently
    if(entry instanceof FeedEntry && FeedEntryCategory.SYSTEM_EVENT == ((FeedEntry)entry).getCategory()) {
      final List<Person> authors = new ArrayList<Person>();
      final String source = ((EventFeedEntry)entry).getSource();
      if(StringUtils.isNotBlank(source)) {
        final Person person = request.getAbdera().getFactory().newAuthor();
        person.setName(invalidXmlCleaner.render(source));
        authors.add(person);
      }
      return authors;
    }

    final UserInfoHelper userInfoHelper = get(request);
    final List<Person> authors = new ArrayList<Person>();
    for(final AtomEntry.Author author : entry.getAuthors()) {
      final Person person = request.getAbdera().getFactory().newAuthor();
      final UserInfo info = userInfoHelper.getUserInfo(author.id);

      // The name defaults to the raw author id, so an author the helper has no info for still
      // appears, just without the extra details.
      person.setName(author.id);
      if(info != null) {
        info.populatePerson(person, request.getBaseUri().toString());
        // A social task the current user sent to another user is shown under the supplied name
        // with no email or URI. The two-argument overload passes null, so it never applies this
        // rewrite.
        if (isSocialTaskSentByMe(entry, author.id) && me != null) {
          person.setName(me);
          person.setEmail(null);
          person.setUri(null);
        }
      }
      authors.add(person);
    }
    return authors;
  }

  /**
   * True only for a social-task event authored by the current user whose recipient differs. With
   * current user "ann": author "ann" and recipient "bob" gives true, and recipient "ann" gives
   * false.
   */
  private boolean isSocialTaskSentByMe(final AtomEntry entry, final String authorID) {
    final String currentUser = serviceContextProvider.get().getName();
    return entry instanceof EventFeedEntry
        && ((EventFeedEntry)entry).getCategory() == FeedEntryCategory.SOCIAL_TASK
        && currentUser.equals(authorID)
        && !((EventFeedEntry)entry).getRecipientUsername().equals(currentUser);
  }

  /**
   * Return the link to the avatar for the entry
   */
  @Override
  public String getAvatarLink(final AtomEntry entry, final RequestContext request, final UserPhotos.ThumbnailSize size) {
    final UserInfoHelper userInfoHelper = get(request);
    final Set<AtomEntry.Author> authors = entry.getAuthors();
    // No authors gives no avatar. Several authors, or one author who is not a user, get the shared
    // group placeholder image. Only a single user author gets a real avatar link.
    if(authors == null || authors.size() == 0) {
      return null;
    } else if(authors.size() > 1) {
      return "personalization/img/nophotogroup.gif";
    } else {
      final AtomEntry.Author a = Iterables.getOnlyElement(authors);
      if(a.isUser) {
        return userInfoHelper.getAvatarLink(getUserInfo(a, request), size);
      } else {
        return "personalization/img/nophotogroup.gif";
      }
    }
  }

  /**
   * Get link to the page that shows the information about this person.
   * @return about link for the author
   */
  @Override
  public String getUserAboutLink(final AtomEntry entry, final RequestContext request) {
    final UserInfoHelper userInfoHelper = get(request);
    final String author = getAuthorUser(entry);

    // No about link when there is no single user author, or for a social task the current user
    // sent, matching the anonymised person built in extractPersons.
    if(author != null && !isSocialTaskSentByMe(entry, author)) {
      final UserInfo userInfo = userInfoHelper.getUserInfo(author);
      return userInfo.getUserAboutLink("");
    } else {
      return null;
    }
  }

  @Override
  public String getAuthorUser(final AtomEntry entry) {
    final Set<AtomEntry.Author> authors = entry.getAuthors();
    // Returns an id only when there is exactly one author and that author is a user. Groups and
    // multi-author entries give null.
    if(!Collections3.isNullOrEmpty(authors) && authors.size() <= 1) {
      final AtomEntry.Author a = authors.iterator().next();
      return a.isUser ? a.id : null;
    }
    return null;
  }

  private UserInfo getUserInfo(final AtomEntry.Author author, final RequestContext request) {
    final UserInfoHelper userInfoHelper = get(request);
    return userInfoHelper.getUserInfo(author.id);
  }

  /**
   * The TreeSet removes duplicates and keeps names sorted. For each entry it adds user authors and
   * task assignees (groups skipped), the event viewers and user participants, the recipient of
   * kudos and social-task events, and the user of a record item.
   */
  Set<String> getUniqueUsers(final String requestingUser, final List<? extends AtomEntry> entries) {
    final Set<String> userSet = new TreeSet<String>();

    // include requesting user in unique user
    userSet.add(requestingUser);

    for(final AtomEntry e : entries) {
      // get user/group author info
      for(final AtomEntry.Author a : e.getAuthors()) {
        if(a.isUser) {
          userSet.add(a.id);
        }
      }

      if(e instanceof TaskFeedEntry) {
        for(final AtomEntry.Author a : ((TaskFeedEntry)e).getAssignees()) {
          if(a.isUser) {
            userSet.add(a.id);
          }
        }
      }

      if (e instanceof EventFeedEntry) {
        final EventFeedEntry entry = (EventFeedEntry) e;
        userSet.addAll(entry.getViewerUsernames());
        
        // Add the user participant info (not groups) if present
        List<UserOrGroup> participants = entry.getParticipants();

        if (participants != null) {
          for(UserRef userRef: UserOrGroup.getUsers(participants)){
            userSet.add(userRef.getUsername());
          }
        }

        // The recipient is added only for these categories, because only they are rendered with a
        // recipient.
        if (entry.getCategory() == FeedEntryCategory.KUDOS
            || entry.getCategory().isSocialTask()) {
          userSet.add(entry.getRecipientUsername());
        }
      }

      //If record item entry, add its user if present
      if(e instanceof RecordItemAtomEntry) {
        final RecordItemAtomEntry entry = (RecordItemAtomEntry)e;
        final UserRef user = entry.getUserIfPresent();
        if(user != null) {
          userSet.add(user.getUsername());
        }
      }

    }

    if(LOGGER.isTraceEnabled()) {
      LOGGER.trace(entries.size() + " entries had " + userSet.size() + " unique users");
    }
    return userSet;
  }
}
