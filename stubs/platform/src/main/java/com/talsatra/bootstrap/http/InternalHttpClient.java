// Stand-in for the platform's HTTP client: runs requests, buffers each reply body and refuses one over 1 MB.
package com.talsatra.bootstrap.http;

import com.talsatra.bootstrap.io.ResponseSizeException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;

public class InternalHttpClient implements Closeable {
  private static final int MAX_RESPONSE_BYTES = 1 << 20;
  private final CloseableHttpClient client;

  public InternalHttpClient(CloseableHttpClient client) {
    this.client = client;
  }

  public HttpResponse execute(HttpUriRequest request) throws IOException {
    try (CloseableHttpResponse response = client.execute(request)) {
      HttpEntity entity = response.getEntity();
      if (entity != null) {
        byte[] body;
        try (InputStream in = entity.getContent()) {
          body = in.readNBytes(MAX_RESPONSE_BYTES + 1);
        }
        if (body.length > MAX_RESPONSE_BYTES) {
          throw new ResponseSizeException("The response from " + request.getURI() + " is larger than " + MAX_RESPONSE_BYTES + " bytes");
        }
        response.setEntity(new ByteArrayEntity(body, ContentType.get(entity)));
      }
      return response;
    }
  }

  @Override
  public void close() throws IOException {
    client.close();
  }
}
