// Stand-in for the platform's upload validation failure.
package com.torneno.security.file.validator.antivirus.exceptions;

import com.torneno.security.file.validator.FileValidationException;

public class VirusFoundException extends FileValidationException {
  public VirusFoundException(String filename, String extension) {
    super(filename, extension);
  }
}
