// Stand-in for the platform's suite settings: the base URI (the host's address unless the data file sets one),
// version, application name and upload limit (MB).
package com.torneno.suite;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.suiteapi.cfg.Configuration;

public class SuiteConfiguration extends AbstractConfiguration implements Configuration {
  private String baseUri = "http://127.0.0.1:8080/suite";
  private String talsatraVersion = "24.1";
  private String appname = "Talsatra";
  private int maxUploadFileSize = 1024;

  public String getBaseUri() {
    return baseUri;
  }

  public String getTalsatraVersion() {
    return talsatraVersion;
  }

  public String getAppname() {
    return appname;
  }

  public int getMaxUploadFileSize() {
    return maxUploadFileSize;
  }
}
