package com.torneno.rest.record.cfg;

import com.torneno.record.domain.RecordId;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;

import org.apache.abdera.model.Link;

/**
 * Gives the Atom links to a record's dashboards, to be added to the record's entry or feed.
 */
public interface DashboardLinkGenerator {
  Iterable<Link> getFilterLinks(RecordId<? extends RecordTypeWithDetailViewCfgs> recordId)
      throws TalsatraRuntimeException;
}
