// Stand-in for the platform's extended user service.
package com.torneno.ag;

import com.torneno.common.AppToken;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public interface ExtendedUserService {
  AppToken[] getAppTokensForUsers(String[] usernames) throws PrivilegeException;

  void registerAppTokenForUser(AppToken appToken);
}
