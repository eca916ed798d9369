// Stand-in for the Atlassian REST library's multipart file part: one part of a multipart/form-data body.
package com.atlassian.plugins.rest.common.multipart;

import java.io.IOException;
import java.io.InputStream;

public interface FilePart {
  InputStream getInputStream() throws IOException;
}
