// Stand-in for the platform's document properties, read from its data file entry (and its folder's).
package com.torneno.suiteapi.collaboration;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;

import java.util.Date;

public class Document {
  private final JsonNode d;

  public Document(JsonNode d) {
    this.d = d;
  }

  private String text(JsonNode node, String key) {
    return node == null ? null : node.path(key).asText(null);
  }

  private Long number(JsonNode node, String key) {
    return node == null || !node.has(key) ? null : node.get(key).asLong();
  }

  public Date getDateCreated() {
    return d.has("dateCreated") ? new Date(d.get("dateCreated").asLong()) : null;
  }

  public Date getExpirationDate() {
    return d.has("expirationDate") ? new Date(d.get("expirationDate").asLong()) : null;
  }

  public String getDescription() {
    return text(d, "description");
  }

  public String getExtension() {
    return text(d, "extension");
  }

  public String getFolderName() {
    return text(ContentStore.find("folders", "id", getFolderId()), "name");
  }

  public Long getId() {
    return number(d, "id");
  }

  public String getLockedBy() {
    return text(d, "lockedBy");
  }

  public String getName() {
    return text(d, "name");
  }

  public Integer getNumberOfVersions() {
    return d.path("versions").size() - 1;
  }

  public Integer getPendingApproval() {
    return 0;
  }

  public Long getSize() {
    return (long) ContentStore.content(d, -1).length;
  }

  public boolean isChangesRequireApproval() {
    return false;
  }

  public String getUuid() {
    return text(d, "uuid");
  }

  public Long getFolderId() {
    return number(d, "folderId");
  }

  public String getLastUserToModify() {
    return text(d, "lastUserToModify");
  }

  public boolean isApproved() {
    return true;
  }

  public String getKnowledgeCenterName() {
    return text(ContentStore.find("folders", "id", getFolderId()), "knowledgeCenterName");
  }

  public Long getKnowledgeCenterId() {
    return number(ContentStore.find("folders", "id", getFolderId()), "knowledgeCenterId");
  }
}
