// Stand-in for the platform's document: parent folder, name, extension, content and when it was last updated.
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.common.exceptions.TalsatraStorageException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;

public class Document {
  private final Long parentId;
  private String name;
  private final String extension;
  private final byte[] content;
  private Timestamp updatedTimestamp = new Timestamp(System.currentTimeMillis());

  public Document(String name, String extension, byte[] content) {
    this(null, name, extension, content);
  }

  public Document(Long parentId, String name, String extension) {
    this(parentId, name, extension, new byte[0]);
  }

  private Document(Long parentId, String name, String extension, byte[] content) {
    this.parentId = parentId;
    this.name = name;
    this.extension = extension;
    this.content = content;
  }

  public Long getParent() {
    return parentId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getExtension() {
    return extension;
  }

  public String getDisplayName() {
    return extension == null ? name : name + "." + extension;
  }

  public String getExternalFilename() {
    return getDisplayName();
  }

  public Timestamp getUpdatedTimestamp() {
    return updatedTimestamp;
  }

  public void setUpdatedTimestamp(Timestamp updatedTimestamp) {
    this.updatedTimestamp = updatedTimestamp;
  }

  public Long getSize() {
    return (long) content.length;
  }

  public Long getBytes() {
    return (long) content.length;
  }

  public InputStream getInputStream() throws TalsatraStorageException {
    return new ByteArrayInputStream(content);
  }
}
