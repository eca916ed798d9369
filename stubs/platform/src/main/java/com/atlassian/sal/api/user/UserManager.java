// Stand-in for the Atlassian SAL user manager: a constructor parameter that the code never uses.
package com.atlassian.sal.api.user;

public interface UserManager {
}
