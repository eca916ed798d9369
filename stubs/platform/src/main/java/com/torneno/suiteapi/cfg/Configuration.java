// Stand-in for the platform's suite configuration API.
package com.torneno.suiteapi.cfg;

public interface Configuration {
  String getBaseUri();

  String getTalsatraVersion();

  String getAppname();

  int getMaxUploadFileSize();
}
