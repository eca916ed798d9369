// Stand-in for the platform's document: name, extension, content and when it was last updated.
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.common.exceptions.TalsatraStorageException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;

public class Document {
  private final String name;
  private final String extension;
  private final byte[] content;
  private Timestamp updatedTimestamp = new Timestamp(System.currentTimeMillis());

  public Document(String name, String extension, byte[] content) {
    this.name = name;
    this.extension = extension;
    this.content = content;
  }

  public String getName() {
    return name;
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

  public InputStream getInputStream() throws TalsatraStorageException {
    return new ByteArrayInputStream(content);
  }
}
