package com.torneno.rest.urt;

import com.torneno.common.xml.JaxbConversionException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.rest.shared.CompositeAbderaFeed;
import com.torneno.sail.MetricsCollector;
import com.torneno.suiteapi.common.exceptions.TalsatraException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.urt.RecordResponseTimeMetadata;
import com.torneno.urt.UserResponseTimeGathererProvider;

/**
 * Measures the user response time (URT) of record lists and record views: runs the function with a
 * new metrics collector and the metadata, then records the elapsed time tagged with the metadata,
 * which the function may complete (for example with the record type stub once it is known).
 */
public class UserResponseTimeMetricsGathererWrapper {
  static final String RECORD_LIST = "recordList";
  static final String RECORD_VIEW = "recordView";

  private final UserResponseTimeGathererProvider provider;

  public UserResponseTimeMetricsGathererWrapper(UserResponseTimeGathererProvider provider) {
    this.provider = provider;
  }

  /**
   * Checked exceptions other than the three declared ones reach the caller wrapped in a
   * TalsatraException.
   */
  public TypedValue wrapForGetRecordList(UserResponseTimeMetricsGathererFunction<TypedValue> function,
                                         RecordResponseTimeMetadata metadata)
      throws ScriptException, JaxbConversionException, TalsatraException {
    try {
      return gather(RECORD_LIST, function, metadata);
    } catch (ScriptException | JaxbConversionException | TalsatraException | RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new TalsatraException(e);
    }
  }

  public CompositeAbderaFeed wrapGetRecordViewAsAbderaFeed(UserResponseTimeMetricsGathererFunction<CompositeAbderaFeed> function,
                                                           RecordResponseTimeMetadata metadata) throws Exception {
    return gather(RECORD_VIEW, function, metadata);
  }

  public TypedValue wrapGetRecordViewAsTypedValue(UserResponseTimeMetricsGathererFunction<TypedValue> function,
                                                  RecordResponseTimeMetadata metadata) throws Exception {
    return gather(RECORD_VIEW, function, metadata);
  }

  /**
   * The time is recorded whether the function returns or throws.
   */
  private <T> T gather(String kind, UserResponseTimeMetricsGathererFunction<T> function, RecordResponseTimeMetadata metadata)
      throws Exception {
    MetricsCollector metricsCollector = provider.newMetricsCollector();
    long start = System.currentTimeMillis();
    try {
      return function.apply(metricsCollector, metadata);
    } finally {
      provider.record(kind, metadata, metricsCollector, System.currentTimeMillis() - start);
    }
  }

  @FunctionalInterface
  public interface UserResponseTimeMetricsGathererFunction<T> {
    T apply(MetricsCollector metricsCollector, RecordResponseTimeMetadata metadata) throws Exception;
  }
}
