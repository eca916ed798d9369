package com.torneno.tempo.abdera;

import com.torneno.ag.util.UserPhotos;
import com.torneno.tempo.common.AtomEntry;

import java.util.List;

import org.apache.abdera.model.Person;
import org.apache.abdera.protocol.server.RequestContext;

/**
 * The user data of Atom feed entries: loaded for a page of entries and kept in the request.
 */
public interface AbderaUserInfoHelperFactory {
  /** The request attribute that holds the request's UserInfoHelper. */
  String KEY_INFO = AbderaUserInfoHelperFactory.class.getName() + ".userInfoHelper";

  UserInfoHelper get(List<? extends AtomEntry> entries);

  UserInfoHelper get(RequestContext request);

  void setUserInfoHelper(UserInfoHelper userInfoHelper, RequestContext request);

  List<Person> extractPersons(AtomEntry entry, RequestContext request);

  List<Person> extractPersons(AtomEntry entry, RequestContext request, String me);

  String getAvatarLink(AtomEntry entry, RequestContext request, UserPhotos.ThumbnailSize size);

  String getUserAboutLink(AtomEntry entry, RequestContext request);

  String getAuthorUser(AtomEntry entry);
}
