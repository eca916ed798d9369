// Stand-in for the platform's mime types: the JDK's table of file name extensions.
package com.torneno.common.net;

import java.net.URLConnection;

public class MimeTypeMap {
  public String getMimeType(String filename) {
    return URLConnection.getFileNameMap().getContentTypeFor(filename);
  }
}
