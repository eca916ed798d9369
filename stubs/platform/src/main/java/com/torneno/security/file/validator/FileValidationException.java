// Stand-in support: an upload validation failure with the file name and its extension.
package com.torneno.security.file.validator;

public abstract class FileValidationException extends RuntimeException {
  private final String filename;
  private final String extension;

  protected FileValidationException(String filename, String extension) {
    super(filename);
    this.filename = filename;
    this.extension = extension;
  }

  public String getFilename() {
    return filename;
  }

  public String getExtension() {
    return extension;
  }
}
