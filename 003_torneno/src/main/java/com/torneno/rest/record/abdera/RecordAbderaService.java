/*
 * Composes the feed from the record type's URL stub and the record id string. Both appear in the
 * feed id and in the REST URI under the suite's configured base URI, and the feed has no entries.
 */
package com.torneno.rest.record.abdera;

import com.torneno.common.clientstate.ExtendedUriInfo;
import com.torneno.record.domain.RecordIdImpl;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;
import com.torneno.record.ui.RecordUiBuilder;
import com.torneno.sail.FormFormats;
import com.torneno.security.auth.UserAgent;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.Features;
import com.torneno.rest.shared.AbderaMessageBodyWriter;

import java.util.Date;
import java.util.Locale;

import org.apache.abdera.model.Feed;

/**
 * Builds the Atom feed of one record view: its id, title (the record's own when none is given) and links to the
 * record and the view.
 */
public class RecordAbderaService {
  public Feed getRecord(Features features, ExtendedUriInfo uriInfo, UserAgent userAgent, Locale locale,
      RecordIdImpl<? extends RecordTypeWithDetailViewCfgs> recordId, String viewUrlStub, String recordTitle) {
    String typeStub = recordId.getRecordType().getUrlStub();
    // With base URI B, type stub case and id 12, this gives B/rest/records/case/12. The parts are
    // joined as they are, with no encoding.
    String recordUri = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri() + "/rest/records/"
        + typeStub + "/" + recordId.getRecordIdString();
    Feed feed = AbderaMessageBodyWriter.getAbdera().newFeed();
    feed.setId("urn:talsatra:record:" + typeStub + ":" + recordId.getRecordIdString());
    // A RecordUiBuilder is created only when no title is passed, and its getTitle is then called
    // with null.
    feed.setTitle(recordTitle != null ? recordTitle
        : new RecordUiBuilder(typeStub, recordId.getRecordIdString(), viewUrlStub, FormFormats.NORMAL).getTitle(null));
    // The updated time is the moment of this call, not the time the record last changed.
    feed.setUpdated(new Date());
    feed.addLink(recordUri, "self");
    // Points to the chosen view; in the example above, with view stub summary, this is
    // B/rest/records/case/12/view/summary.
    feed.addLink(recordUri + "/view/" + viewUrlStub, "alternate");
    return feed;
  }
}
