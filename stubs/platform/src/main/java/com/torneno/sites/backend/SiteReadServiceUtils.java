// Stand-in for the platform's site helpers: a field shown to viewer groups is visible to their members.
package com.torneno.sites.backend;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.common.FieldVisibility;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.platform.PlatformData;

import java.util.Arrays;

public final class SiteReadServiceUtils {
  private SiteReadServiceUtils() {
  }

  public static boolean isFieldVisible(FieldVisibility visibility, String[] viewerGroupUuids, ExtendedGroupService groupService)
      throws ScriptException {
    if (visibility != FieldVisibility.GROUPS) {
      return visibility == FieldVisibility.SHOW;
    }
    try {
      Long[] groupIds = Arrays.stream(viewerGroupUuids).map(Long::valueOf).toArray(Long[]::new);
      String[] members = (String[]) groupService.getConsolidatedUsernamesLimited(new String[0], new String[0], groupIds, Integer.MAX_VALUE).getResults();
      return Arrays.asList(members).contains(PlatformData.currentUser());
    } catch (Exception e) {
      throw new ScriptException("Cannot read the viewer groups: " + e.getMessage());
    }
  }
}
