// Stand-in for the platform's file download service.
package com.torneno.content;

public interface FileDownloadService {
}
