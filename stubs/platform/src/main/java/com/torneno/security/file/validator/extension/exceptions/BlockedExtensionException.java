// Stand-in for the platform's upload validation failure: the file name and its extension.
package com.torneno.security.file.validator.extension.exceptions;

public class BlockedExtensionException extends RuntimeException {
  private final String filename;
  private final String extension;

  public BlockedExtensionException(String filename, String extension) {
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
