// Stand-in for the platform's upload validation failure.
package com.torneno.security.file.validator.extension.exceptions;

import com.torneno.security.file.validator.FileValidationException;

public class BlockedExtensionException extends FileValidationException {
  public BlockedExtensionException(String filename, String extension) {
    super(filename, extension);
  }
}
