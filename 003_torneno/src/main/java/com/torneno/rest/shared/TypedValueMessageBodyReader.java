package com.torneno.rest.shared;

import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.ServiceProvider;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.json.JsonContext;
import com.torneno.type.json.JsonConverter;
import com.atlassian.sal.api.user.UserManager;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/**
 * Reads a JSON representation of a TypedValue from the request body and converts it into a TypedValue.
 */
@Provider
@Consumes({"application/vnd.talsatra.tv+json"})
public class TypedValueMessageBodyReader implements MessageBodyReader<TypedValue>
{
  // Resolved once at construction; every request body is converted against this type service.
  private TypeService ts;

  public TypedValueMessageBodyReader(final UserManager um)
  {
    // Lookups go through the administrator service context, so type resolution does not depend on
    // the requesting user.
    Map<Class<?>, com.torneno.suiteapi.common.Provider<?>> provider = ServiceProvider.create(ServiceLocator.getAdministratorServiceContext());
    this.ts = (TypeService) provider.get(TypeService.class).get();
  }

  public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
  {
    // Accepts TypedValue and any subtype. The media type is limited by @Consumes, not checked
    // here.
    return TypedValue.class.isAssignableFrom(type);
  }

  public TypedValue readFrom(Class<TypedValue> type, Type genericType, Annotation[] annotations, MediaType mediaType,
          MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
    // The whole body is read into one string before conversion, so a large body is held fully in
    // memory.
    return JsonConverter.fromJson(readFromAsString(entityStream), new JsonContext(ts));
  }

  private static final String readFromAsString(InputStream in) throws IOException
  {
    // The body is always decoded as UTF-8, whatever charset the request's Content-Type declares.
    return CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
  }

  /**
  * Returns a map of mime types to mime type parameter names to the values of those parameters.
  * In <tt>application/json;charset=utf-8</tt> the mime type is <tt>application/json</tt> and the parameter name to
  * value map has a single entry mapping <tt>charset</tt> to <tt>utf-8</tt>.
  *
  * @param httpHeaders a http request header to scan for mime types and their parameters
  * @return all such mime types with all their parameters
  */
  public static final Map<String, Map<String, String>> getMimeParams(HttpHeaders httpHeaders) {
    // A null header object yields an empty, immutable map rather than an exception.
    if (httpHeaders == null) {
      return Collections.emptyMap();
    }
    return getMimeParams(httpHeaders.getAcceptableMediaTypes());
  }

  /**
  * Returns a map of mime types to mime type parameter names to the values of those parameters.
  * In <tt>application/json;charset=utf-8</tt> the mime type is <tt>application/json</tt> and the parameter name to
  * value map has a single entry mapping <tt>charset</tt> to <tt>utf-8</tt>.
  *
  * @param acceptableMediaTypes the media types to scan for mime types and their parameters
  * @return all such mime types with all their parameters
  */
  public static final Map<String, Map<String, String>> getMimeParams(List<? extends MediaType> acceptableMediaTypes) {
    if (acceptableMediaTypes == null) {
      return Collections.emptyMap();
    }

    // LinkedHashMap keeps the Accept order. If two entries share type and subtype, the later
    // parameters replace the earlier ones, but the key keeps its first position.
    final Map<String, Map<String, String>> mimeToParams = new LinkedHashMap<String, Map<String, String>>();
    for (MediaType mime : acceptableMediaTypes) {
      // Null entries are skipped.
      if (mime != null) {
        try {
          // Only type and subtype are kept in the key, so "application/json;charset=utf-8" is
          // keyed as "application/json". A pair that MimeType rejects is dropped silently.
          MimeType parameterLessMimeType = new MimeType(mime.getType(), mime.getSubtype());
          mimeToParams.put(parameterLessMimeType.toString(), mime.getParameters());
        } catch (MimeTypeParseException e) {
        }
      }
    }
    return mimeToParams;
  }
}
