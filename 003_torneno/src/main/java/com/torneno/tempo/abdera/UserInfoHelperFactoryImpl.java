/*
 * Loads display data for a set of usernames by asking the UserService for each name in turn and
 * wrapping every user it returns in a UserInfo, so names with no user are left out of the helper,
 * and the helper's later lookups for them give null.
 */
package com.torneno.tempo.abdera;

import com.torneno.ag.util.UserPhotoFactory;
import com.torneno.common.RestAvatarUrlGenerator;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.tempo.util.ImageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Loads the named users into a UserInfoHelper; users that do not exist are left out.
 */
public class UserInfoHelperFactoryImpl implements UserInfoHelperFactory {
  private static final Logger PERFORMANCE_LOG = Logger.getLogger("performance." + UserInfoHelperFactoryImpl.class.getName());
  private final UserService userService;
  private final RestAvatarUrlGenerator restAvatarUrlGenerator;

  public UserInfoHelperFactoryImpl(final UserService userService, final ImageHelper imageHelper, final UserPhotoFactory userPhotoFactory,
      final RestAvatarUrlGenerator restAvatarUrlGenerator, final OpaqueUrlBuilder opaqueUrlBuilder) {
    this.userService = userService;
    this.restAvatarUrlGenerator = restAvatarUrlGenerator;
  }

  public UserInfoHelper get(final Set<String> usernames) {
    final long start = System.currentTimeMillis();
    final UserInfoHelper helper = getNoPerformanceLog(usernames);
    // The time measured covers the whole per-user load and is written at debug level, so it
    // appears only when the performance logger is enabled for debug; the count is of the names
    // asked for, not of the users found.
    PERFORMANCE_LOG.debug("Loaded " + usernames.size() + " users in " + (System.currentTimeMillis() - start) + " ms");
    return helper;
  }

  @Override
  public UserInfoHelper getNoPerformanceLog(final Set<String> usernames) {
    final Map<String, UserInfo> userInfos = new HashMap<>();
    for (final String username : usernames) {
      final User user = userService.getUser(username);
      if (user != null) {
        userInfos.put(username, new UserInfo(user));
      }
    }
    return new UserInfoHelper(userInfos, restAvatarUrlGenerator);
  }
}
