// Stand-in for the platform's content service: passed through to the data store write.
package com.torneno.suiteapi.content;

public interface ContentService {}
