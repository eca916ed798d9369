// Stand-in for the platform's content item: uuid, name and parent id.
package com.torneno.suiteapi.content;

public abstract class Content {
  private String uuid;
  private String name;
  private Long parent;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Long getParent() {
    return parent;
  }

  public void setParent(Long parent) {
    this.parent = parent;
  }
}
