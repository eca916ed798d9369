/*
 * Builds the Atom filter links for a record's dashboards. It asks the detail-view config provider
 * for the record's configurations and makes one relative link for each, skipping the summary
 * dashboard. Each link's rel is the dashboard prefix plus the config's URL stub, its href is the
 * config's href, and its title is the config's name.
 */
package com.torneno.rest.record.cfg;

import com.torneno.abdera.LinkBuilderFactory;
import com.torneno.record.domain.RecordId;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;
import com.torneno.record.ui.DetailViewCfgFacade;
import com.torneno.record.ui.DetailViewCfgProvider;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;
import com.torneno.tempo.common.Constants;
import com.torneno.tempo.common.shared.filters.RecordDashboardViewTab;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.abdera.model.Link;

public class DashboardLinkGeneratorImpl implements DashboardLinkGenerator {
  /**
   * Configs whose trimmed name equals this, ignoring case, get no link.
   */
  private static final String DEFAULT_DASHBOARD =
      RecordDashboardViewTab.Tabs.SUMMARY.getDashboardName();
  private final LinkBuilderFactory linkBuilderFactory;
  private final DetailViewCfgProvider provider;

  public DashboardLinkGeneratorImpl(
      LinkBuilderFactory linkBuilderFactory, DetailViewCfgProvider configProvider) {
    this.linkBuilderFactory = Preconditions.checkNotNull(linkBuilderFactory);
    this.provider = Preconditions.checkNotNull(configProvider);
  }

  @Override
  public Iterable<Link> getFilterLinks(
      RecordId<? extends RecordTypeWithDetailViewCfgs> recordId)
      throws TalsatraRuntimeException {
    // A null id or record type fails here, before the provider is asked.
    Preconditions.checkNotNull(recordId);
    Preconditions.checkNotNull(recordId.getRecordType());
    List<DetailViewCfgFacade> facades = provider.getList(recordId);

    ImmutableList.Builder<Link> builder = ImmutableList.builder();
    for (DetailViewCfgFacade configFacade : facades) {
      String configName = configFacade.getName();
      // Surrounding spaces and letter case do not stop the summary config from being skipped; a
      // null name throws NullPointerException.
      if (!configName.trim().equalsIgnoreCase(DEFAULT_DASHBOARD)) {
        builder.add(
            makeDashboardLink(configFacade.getUrlStub(), configName, configFacade.getHref()));
      }
    }

    // Links keep the provider's order, and the returned list is immutable.
    return builder.build();
  }

  private Link makeDashboardLink(String dashboardUrlStub, String dashboardName, String linkHref) {
    return linkBuilderFactory
        .relative(Constants.LinkRel.FILTER_DASHBOARD_PREFIX + dashboardUrlStub, linkHref)
        .title(dashboardName)
        .build();
  }
}
