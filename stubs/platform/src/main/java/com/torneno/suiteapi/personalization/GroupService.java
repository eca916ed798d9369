// Stand-in for the platform's group service: passed through to the data store write.
package com.torneno.suiteapi.personalization;

public interface GroupService {}
