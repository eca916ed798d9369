/*
 * Serializes an Abdera Feed or Entry to the response stream, as JSON when the media type string is
 * exactly application/atom+json and as Atom XML otherwise, then logs the time taken at debug
 * level.
 */
package com.torneno.rest.shared;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.protocol.server.ServiceManager;
import org.apache.log4j.Logger;

@Provider
@Produces({ "application/atom+xml", "application/atom+json" })
public class AbderaMessageBodyWriter implements MessageBodyWriter<Object> {
  
  private static final Logger LOG = Logger.getLogger(AbderaMessageBodyWriter.class);

  // Static access to the Abdera instance held by Abdera's ServiceManager.
  public static Abdera getAbdera() {
    return ServiceManager.getAbdera();
  }
  
  @Override
  public long getSize(Object t, Class<?> type, Type genericType,
      Annotation[] annotations, MediaType mediaType) {
    return -1; //Deprecated in JAXRS 2.0 and will be ignored by the runtime. Value indicates size is unknown
  }

  @Override
  public boolean isWriteable(Class<?> clazz, Type type, Annotation[] annotations, MediaType mediaType) {
    // Accepts Feed, Entry and their subtypes; writeTo relies on this, since anything that is not a
    // Feed is cast to Entry.
    return Feed.class.isAssignableFrom(clazz) || Entry.class.isAssignableFrom(clazz);
  }

  @Override
  public void writeTo(Object feedOrEntry, Class<?> type, Type genericType,
		Annotation[] annotations, MediaType mediaType,
		MultivaluedMap<String, Object> httpHeaders,
		OutputStream entityStream) throws IOException, WebApplicationException {

    long start = System.nanoTime();

    // Compared with the media type's full toString, so only that exact string selects JSON and
    // every other type gets XML.
    boolean writeJson = "application/atom+json".equals(mediaType.toString());
    
    if (feedOrEntry instanceof Feed) {
      Feed feed = (Feed) feedOrEntry;
      Document<Feed> doc = feed.getDocument();
      write(doc, entityStream, writeJson);
    } else {
      Entry entry = (Entry) feedOrEntry;
      Document<Entry> doc = entry.getDocument();
      write(doc, entityStream, writeJson);
    }

    long end = System.nanoTime();
    // The nanosecond difference is truncated to whole milliseconds; for example, 1,999,999 ns logs
    // as 1.
    long elapsedMs = TimeUnit.NANOSECONDS.toMillis(end - start);
    LOG.debug("Time to write Abdera Feed/Entry (ms): " + elapsedMs);
  }

  private void write(Document<?> doc, OutputStream entityStream, boolean writeJson) throws IOException {
    if (writeJson) {
      // Uses the writer registered in Abdera under the name "json".
      doc.writeTo("json", entityStream);
    } else {
      doc.writeTo(entityStream);
    }
  }

  
}
