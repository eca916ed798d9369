// Stand-in for the platform's record field picker: one choice per field of the record type (the data file's, or
// the unsaved fragment's), of the allowed types, labelled by name (or a friendly name), valued by its path.
// The data file's record types have no relationships or custom fields, so the options about those change nothing.
package com.torneno.record;

import com.torneno.core.expr.portable.Type;
import com.torneno.platform.TypeRegistry;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.type.cdt.NestedChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

public class RecordFieldPickerChoicesGenerator {
  private final RecordTypeDefinitionService recordTypes;

  public RecordFieldPickerChoicesGenerator(RecordTypeDefinitionService recordTypes) {
    this.recordTypes = recordTypes;
  }

  public List<NestedChoice> generateChoices(String recordTypeUuid, List<String> relationshipPath, String selectionLabel,
      Integer maxRelationshipDepth, String[] relationshipTypes, List<Type> allowedTypes, boolean excludeTypeInfo,
      boolean omitQueryTimeCustomFields, String requiredRelationshipType, List<String> selectedLabels,
      RecordTypeDefinition topRecordTypeFragment, String baseRecordTypeUuid, Locale locale, boolean shouldUseFriendlyName,
      boolean includeHidden, boolean filterRecordTypesNotVisibleInDataFabric, boolean omitAllCustomFields) {
    RecordTypeDefinition recordType = topRecordTypeFragment != null ? topRecordTypeFragment
        : recordTypes.getAll(false, false).stream().filter(t -> recordTypeUuid.equals(t.getUuid())).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No record type " + recordTypeUuid));
    List<Long> allowed = allowedTypes.stream().map(Type::getTypeId).collect(Collectors.toList());
    List<NestedChoice> choices = new ArrayList<>();
    for (RecordTypeDefinition.Field field : recordType.getFields()) {
      String type = field.getType().substring(0, 1) + field.getType().substring(1).toLowerCase(Locale.ROOT);
      Long typeId = TypeRegistry.get(new QName(TypeRegistry.NS, type)).getId();
      if (allowed.isEmpty() || allowed.contains(typeId)) {
        String label = shouldUseFriendlyName ? friendly(field.getName()) : field.getName();
        String path = Stream.concat(relationshipPath.stream(), Stream.of(field.getName())).collect(Collectors.joining("."));
        choices.add(new NestedChoice(label, path, excludeTypeInfo ? null : typeId, selectedLabels.contains(label)));
      }
    }
    return choices;
  }

  private static String friendly(String name) {
    String words = name.replaceAll("([a-z])([A-Z])", "$1 $2");
    return words.substring(0, 1).toUpperCase(Locale.ROOT) + words.substring(1);
  }
}
