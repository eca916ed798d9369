// Stand-in for the platform's extended group service.
package com.torneno.ag;

import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public interface ExtendedGroupService {
  ResultPage getConsolidatedUsernamesLimited(String[] usernames, String[] moreUsernames, Long[] groupIds, int limit)
      throws PrivilegeException, InvalidGroupException;
}
