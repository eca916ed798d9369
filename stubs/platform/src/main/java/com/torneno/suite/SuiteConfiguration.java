// Stand-in for the platform's suite settings: the base URI (the host's address unless the data file sets one),
// the version, application name, upload limit (MB) and the web application's WEB-INF directory (relative to the
// project root unless set).
package com.torneno.suite;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.suiteapi.cfg.Configuration;

import java.io.File;

public class SuiteConfiguration extends AbstractConfiguration implements Configuration {
  private String baseUri = "http://127.0.0.1:8080/suite";
  private String talsatraVersion = "24.1";
  private String appname = "Talsatra";
  private int maxUploadFileSize = 1024;
  private String webInfPath = "stubs/host/src/main/webapp/WEB-INF";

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

  public String getWebInfPath() {
    return webInfPath;
  }

  public File getAppsPath(String webInfPath) {
    return new File(webInfPath, "apps");
  }
}
