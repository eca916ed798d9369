/*
 * Serves one POST endpoint that builds record field picker choices from a variant typed value
 * whose value is an array of positional typed values. Each parameter is read by index through
 * getValueOrDefault, which falls back to a default when the index is past the end, the entry or
 * its value is null, or the value is an empty TypedValue array. The entry at index 10 is instead
 * converted as a whole into a record type definition. All parameters are passed to the choices
 * generator, and the returned nested choices are wrapped as a typed value list.
 */
package com.torneno.rest.record.components;

import com.torneno.core.Constants;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.NestedChoiceConstants;
import com.torneno.record.RecordFieldPickerChoicesGenerator;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.AbstractCdt;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.type.cdt.NestedChoice;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

/**
 * Endpoints that encapsulate functionality for interacting with records components such as the record field picker.
 *
 */

@Path("/")
public class RecordComponentsRestService {
  private final RecordFieldPickerChoicesGenerator choicesGenerator;
  private final TypeService typeService;
  private final RecordTypeFactory recordTypeFactory;
  /**
   * Computed once when the class loads and used as the type id of every response.
   */
  public static final Long NESTED_CHOICE_LIST_TYPE_ID = Type.getType(NestedChoiceConstants.QNAME)
      .listOf()
      .getTypeId();

  public RecordComponentsRestService(
      RecordFieldPickerChoicesGenerator choicesGenerator,
      TypeService typeService,
      RecordTypeFactory recordTypeFactory) {
    this.choicesGenerator = choicesGenerator;
    this.typeService = typeService;
    this.recordTypeFactory = recordTypeFactory;
  }

  @POST
  @Path("picker/getChoices")
  @Consumes({ "application/vnd.talsatra.tv+json" })
  @Produces({ "application/vnd.talsatra.tv+json" })
  public TypedValue getChoices(final TypedValue variantTv, @Context Locale locale) {
    // A null body fails here with a NullPointerException; the cast below expects the value to be a
    // TypedValue array.
    Preconditions.checkNotNull(variantTv);
    TypedValue[] values = (TypedValue[]) variantTv.getValue();

    //Process parameters
    String recordTypeUuid = (String) getValueOrDefault(values, 0, "");
    // A missing or empty path becomes an empty list, fixed in size because Arrays.asList is backed
    // by the array.
    List<String> relationshipPath = Arrays.asList((String[]) getValueOrDefault(values, 1, new String[0]));
    String selectionLabel = (String) getValueOrDefault(values, 2, "");

    // Depth arrives as a Long and is narrowed with intValue; null is kept so the generator gets no
    // depth at all.
    Long maxRelationshipDepthLong = (Long) getValueOrDefault(values, 3, null);
    Integer maxRelationshipDepth = (maxRelationshipDepthLong == null) ?
        null :
        Integer.valueOf(maxRelationshipDepthLong.intValue());

    String[] relationshipTypes = (String[]) getValueOrDefault(values, 4, null);

    // Missing type ids default to an empty array, which gives an empty allowed-type list.
    List<Type> allowedTypes = Arrays.stream(Type.getType((Long[]) getValueOrDefault(values, 5, new Long[0])))
        .collect(Collectors.toList());

    // Flags arrive as Long values and are true only when their int value equals
    // Constants.BOOLEAN_TRUE; a missing flag defaults to 0L.
    boolean excludeTypeInfo = Constants.BOOLEAN_TRUE.equals(((Long) getValueOrDefault(values, 6, 0L)).intValue());
    boolean omitQueryTimeCustomFields = Constants.BOOLEAN_TRUE.equals(((Long) getValueOrDefault(values, 7, 0L)).intValue());
    List<String> selectedLabels = Arrays.asList((String[]) getValueOrDefault(values, 8, new String[0]));

    String requiredRelationshipType = (String) getValueOrDefault(values, 9, null);
    final RecordTypeDefinition topRecordTypeFragment;

    // Read directly rather than through getValueOrDefault, because the DTO conversion needs the
    // whole TypedValue, not just its value.
    TypedValue topRecordTypeFragmentDtoValue = values.length > 10 ? values[10] : null;

    if (topRecordTypeFragmentDtoValue == null || topRecordTypeFragmentDtoValue.getValue() == null) {
      topRecordTypeFragment = null;
    } else {
      topRecordTypeFragment = convertDtoToRecordType(topRecordTypeFragmentDtoValue);
    }

    // Defaults to recordTypeUuid, which itself defaults to an empty string, so an omitted base
    // means the queried record type is its own base.
    String baseRecordTypeUuid = (String) getValueOrDefault(values, 11, recordTypeUuid);
    boolean shouldUseFriendlyName = Constants.BOOLEAN_TRUE.equals(((Long) getValueOrDefault(values, 12, 0L)).intValue());
    boolean filterRecordTypesNotVisibleInDataFabric = Constants.BOOLEAN_TRUE.equals(
        ((Long) getValueOrDefault(values, 13, 0L)).intValue());
    boolean omitAllCustomFields = Constants.BOOLEAN_TRUE.equals(((Long) getValueOrDefault(values, 14, 0L)).intValue());

    // Arguments are positional and must match the generator's parameter order; the literal false
    // is passed on every request.
    List<NestedChoice> nestedChoices = choicesGenerator
        .generateChoices(recordTypeUuid, relationshipPath, selectionLabel, maxRelationshipDepth, relationshipTypes,
            allowedTypes, excludeTypeInfo, omitQueryTimeCustomFields, requiredRelationshipType, selectedLabels,
            topRecordTypeFragment, baseRecordTypeUuid, locale, shouldUseFriendlyName, false,
            filterRecordTypesNotVisibleInDataFabric, omitAllCustomFields);

    // Each choice is turned into its raw typed value content, and the results are gathered into an
    // Object array tagged with the nested choice list type.
    return new TypedValue(NESTED_CHOICE_LIST_TYPE_ID,
        nestedChoices.stream()
            .map(AbstractCdt::toTypedValue_Value)
            .toArray(Object[]::new));
  }

  /**
   * The DTO wrapper reads the typed value through typeService, then the factory builds the record
   * type whose definition is returned.
   */
  private RecordTypeDefinition convertDtoToRecordType(TypedValue recordTypeDtoValue) {
    final DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(recordTypeDtoValue, typeService);
    return recordTypeFactory.getRecordType(recordTypeDto).getDefinition();
  }

  /**
   * Retrieve a value from the provided index of the array. Check the returned value isn't null or an empty array. If
   * it is return a default provided in the parameters.
   *
   * @param values       Array to retrieve a value from
   * @param index        Index in the array to retrieve
   * @param defaultValue Default value in the event of missing value
   * @return value or default if missing
   */
  private static Object getValueOrDefault(TypedValue[] values, int index, final Object defaultValue) {
    // Lets clients omit trailing parameters; for example, with three values, index 5 returns the
    // default.
    if (values.length <= index) {
      return defaultValue;
    }

    TypedValue value = values[index];
    // Only an empty TypedValue array counts as absent; an empty array of any other element type is
    // returned as it is.
    return (value == null || value.getValue() == null ||
        (value.getValue() instanceof TypedValue[] && ((TypedValue[]) value.getValue()).length == 0)) ?
        defaultValue :
        value.getValue();
  }

}
