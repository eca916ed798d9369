/*
 * Builds a composite Atom feed whose embedded UIs and errors are queued as tasks and only written
 * into the feed when getFeed is called. Each queued UI is converted to JSON with one shared
 * callback. That callback counts components and, for datatypes whose id is not yet in the client's
 * cached id set, records the URI templates registered for the datatype's qualified name into
 * requiredTemplates. setFeed must be called before getFeed, because the tasks write links into the
 * feed. Each embedded UI or error becomes a link with rel EMBEDDED_UIS carrying its payload in an
 * extension.
 */
package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.common.webapi.WebApiErrorBuilder;
import com.torneno.exceptions.TalsatraError;
import com.torneno.rest.filter.SailXrayLoggingFilter;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tempo.common.Constants;
import com.torneno.type.json.EmbeddedSchemaCallback;
import com.torneno.type.json.JsonConverter;
import com.torneno.type.json.net.CustomHttpHeaders;
import com.torneno.type.json.net.HttpHeadersWrapper;
import com.torneno.uritemplates.UriTemplateMappings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.ws.rs.core.HttpHeaders;
import javax.xml.namespace.QName;

import org.apache.abdera.model.Feed;
import org.apache.abdera.model.Link;
import org.apache.log4j.Logger;

public class CompositeAbderaFeed {
  private static final Logger LOG = Logger.getLogger(CompositeAbderaFeed.class);

  /**
   * Dereferenced by the queued tasks when they run, so it must be set before getFeed.
   */
  private Feed feed;
  private final EmbeddedDatatypeCachingCallback callback;
  /**
   * Shared with the callback, which fills it during JSON conversion; exposed through
   * getRequiredTemplates.
   */
  private final HashMap<UriTemplateKey, UriTemplate> requiredTemplates = new HashMap<>();
  /**
   * Deferred writes to the feed, run in insertion order by getFeed.
   */
  private final List<Runnable> embeddedUis;
  private final Features clientFeatures;
  /**
   * Set by embedError and cleared by getFeed once the queue has run.
   */
  private boolean hasError;

  /**
   * Shared across all queued UIs of one feed. embedDatatype returns true only the first time a
   * datatype id is seen, counting ids the client already cached as seen.
   */
  private static class EmbeddedDatatypeCachingCallback implements EmbeddedSchemaCallback {
    private final Multimap<QName, UriTemplateKey> uriTemplates;
    private final UriTemplateMappings uriTemplateService;
    private final UriTemplateProvider templateProvider;
    /**
     * Starts as the client's cached datatype ids and grows as new types are met, so each type's
     * templates are recorded at most once per feed.
     */
    private final TreeSet<Long> knownTypes;
    private final HashMap<UriTemplateKey, UriTemplate> requiredTemplates;
    /**
     * Counts every call, repeats included.
     */
    private int componentCount = 0;

    public EmbeddedDatatypeCachingCallback(TreeSet<Long> knownTypes, HashMap<UriTemplateKey, UriTemplate> requiredTemplates) {
      this.knownTypes = knownTypes;
      this.requiredTemplates = requiredTemplates;
      this.uriTemplateService = UriTemplateMappings.get();
      this.templateProvider = uriTemplateService.getUriTemplateProvider();
      this.uriTemplates = ArrayListMultimap.create();
      
      // Indexes every registered template key by its datatype's qualified name, so one lookup
      // finds all keys for a datatype; a name may map to several keys.
      for (UriTemplateKey key : templateProvider.getUriTemplates().keySet()){
        this.uriTemplates.get(key.getDatatypeQName()).add(key);
      }
    }

    @Override
    public boolean embedDatatype(Datatype dt) {
      componentCount++;
      // TreeSet.add returns false for an id already present, such as one the client cached, and
      // the templates are then skipped.
      if (knownTypes.add(dt.getId())){
        Collection<UriTemplateKey> keys = uriTemplates.get(dt.getQualifiedName());
        
        if (!keys.isEmpty()){
          UriTemplateProvider provider = uriTemplateService.getUriTemplateProvider();
          for (UriTemplateKey key: keys){
            // Each key's template is looked up afresh from the mappings' current provider.
            requiredTemplates.put(key, provider.getUriTemplate(key));
          }
        }
        
        return true;
      }
      
      return false;
    }
    
    int getComponentCount() {
      return componentCount;
    }
  }
  
  /**
   * Returns a live view of the map, which grows as the queued UIs run, so it is complete only
   * after getFeed.
   */
  public Iterable<Map.Entry<UriTemplateKey, UriTemplate>> getRequiredTemplates() {
    return requiredTemplates.entrySet();
  }

  public CompositeAbderaFeed(HttpHeaders httpHeaders) {
    HttpHeadersWrapper requestHeaders = new JaxRsRequestHttpHeaders(httpHeaders.getRequestHeaders());
    // The callback shares requiredTemplates, so templates it records become visible through
    // getRequiredTemplates.
    this.callback = getCachingCallback(requestHeaders, requiredTemplates);
    this.clientFeatures = CustomHttpHeaders.getClientFeatures(requestHeaders);
    embeddedUis = new ArrayList<>();
    this.hasError = false;
  }

  private static EmbeddedDatatypeCachingCallback getCachingCallback(HttpHeadersWrapper httpHeaders, HashMap<UriTemplateKey, UriTemplate> requiredTemplates) {
    TreeSet<Long> knownDatatypes = CustomHttpHeaders.datatypeCache(httpHeaders)
        .readCachedIds();
    return new EmbeddedDatatypeCachingCallback(knownDatatypes, requiredTemplates);
  }

  public Feed getFeed() {
    // Each task adds one link to the feed; clearing the queue keeps a second getFeed from adding
    // the same links again.
    for (Runnable ui : embeddedUis) {
      ui.run();
    }
    embeddedUis.clear();
    hasError = false;
    return feed;
  }

  public void setFeed(Feed feed) {
    this.feed = feed;
  }

  public void embedUi(final String ext, final TypedValue tv, final TypeService typeService) {
    embeddedUis.add(new Runnable() {

      @Override
      public void run() {
        Link link = feed.addLink("#", Constants.LinkRel.EMBEDDED_UIS.toString());
        String json = JsonConverter.toJson(tv, 
            JsonContextFactory.getJsonContext(typeService, clientFeatures)
                .setEmbeddedSchemaCallback(callback)
                .embedSchema());
        // ext becomes the extension element's name and the UI's JSON its text.
        link.addSimpleExtension(QName.valueOf(ext), json);
        try {
          if (json != null) {
            // The callback is shared, so the component count passed on is the running total across
            // every UI embedded so far. It is not the count for this UI alone.
            SailXrayLoggingData.setOutputDataCounts(typeService, tv, 
                callback.getComponentCount(), json.getBytes("UTF-8").length);
            SailXrayLoggingFilter.logData();
          }
        } catch (UnsupportedEncodingException e) {
        }
      }
    });
  }
  
  public boolean hasError() {
    return hasError;
  }


  public void embedError(final TalsatraError error) {
    // Set when the error is queued, so hasError is already true before the error is written into
    // the feed.
    this.hasError = true;
    embeddedUis.add(new Runnable() {

      @Override
      public void run() {
        Link link = feed.addLink("#", Constants.LinkRel.EMBEDDED_UIS.toString());
        WebApiErrorBuilder out = new WebApiErrorBuilder(error.getCode())
            .setMessage(error.getMessageWithCode())
            .setTitle(error.getTitle());

        if (LOG.isDebugEnabled()) {
          LOG.debug("Encountered error creating composite abdera feed\n" + out.build());
        }
        link.addSimpleExtension(QName.valueOf("x-error-message"), out.build());

      }
    });
  }
}
