// Stand-in for the platform's application: uuid, URL identifier and name.
package com.torneno.suiteapi.applications;

public class Application {
  public static final Integer COLUMN_NAME = 1;
  private final String uuid;
  private final String urlIdentifier;
  private final String name;

  public Application(String uuid, String urlIdentifier, String name) {
    this.uuid = uuid;
    this.urlIdentifier = urlIdentifier;
    this.name = name;
  }

  public String getUuid() {
    return uuid;
  }

  public String getUrlIdentifier() {
    return urlIdentifier;
  }

  public String getName() {
    return name;
  }
}
