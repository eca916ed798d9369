// Stand-in for the platform's upload validation failure: the file name and its extension.
package com.torneno.security.file.validator.antivirus.exceptions;

public class VirusFoundException extends RuntimeException {
  private final String filename;
  private final String extension;

  public VirusFoundException(String filename, String extension) {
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
