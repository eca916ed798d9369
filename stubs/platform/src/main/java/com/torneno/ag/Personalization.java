// Stand-in for the platform's user and group services: groups from the data file's "groups" (id, name, members),
// app tokens from its "appTokens" section (username -> tokens).
package com.torneno.ag;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.torneno.common.AppToken;
import com.torneno.platform.ContentStore;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.personalization.GroupService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Personalization implements ExtendedGroupService, ExtendedUserService, GroupService {
  private static JsonNode group(Long id) throws InvalidGroupException {
    JsonNode g = ContentStore.find("groups", "id", id);
    if (g == null) {
      throw new InvalidGroupException("No group with id " + id);
    }
    return g;
  }

  @Override
  public ResultPage getConsolidatedUsernamesLimited(String[] usernames, String[] moreUsernames, Long[] groupIds, int limit)
      throws InvalidGroupException {
    Set<String> all = new LinkedHashSet<>(Arrays.asList(usernames));
    all.addAll(Arrays.asList(moreUsernames));
    for (Long id : groupIds) {
      for (JsonNode member : group(id).path("members")) {
        all.add(member.asText());
      }
    }
    return new ResultPage(all.stream().limit(limit).toArray(String[]::new), all.size());
  }

  @Override
  public AppToken[] getAppTokensForUsers(String[] usernames) {
    List<AppToken> tokens = new ArrayList<>();
    for (String username : usernames) {
      for (JsonNode token : PlatformData.section("appTokens").path(username)) {
        tokens.add(new AppToken(username, token));
      }
    }
    return tokens.toArray(new AppToken[0]);
  }

  @Override
  public void registerAppTokenForUser(AppToken appToken) {
    ArrayNode tokens = PlatformData.section("appTokens").withArray(appToken.getUsername());
    synchronized (tokens) {
      tokens.add(appToken.data());
    }
  }
}
