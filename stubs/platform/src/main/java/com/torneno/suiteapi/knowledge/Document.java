// Stand-in for the platform's document: name, extension and content.
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.common.exceptions.TalsatraStorageException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Document {
  private String name;
  private final String extension;
  private final byte[] content;

  public Document(String name, String extension, byte[] content) {
    this.name = name;
    this.extension = extension;
    this.content = content;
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
