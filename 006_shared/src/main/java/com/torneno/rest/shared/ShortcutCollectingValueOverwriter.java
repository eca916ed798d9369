/*
 * Watches values during serialization: for each "actions" field it keeps the action maps whose
 * "_actionName" is "keyboard-shortcuts", then passes the value on unchanged, so it can sit in a
 * composite chain; matches accumulate across all calls.
 */
package com.torneno.rest.shared;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.json.CdtFieldValueOverwriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link CdtFieldValueOverwriter} that
 * collects activators of keyboard shortcut actions.
 */
final class ShortcutCollectingValueOverwriter implements CdtFieldValueOverwriter {
    private final List<Object> shortcutActivators = new ArrayList<>();

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public Object overwrite(Datatype dt, String fieldName, Object joValue) {
        if ("actions".equals(fieldName)) {
            // Precondition: an "actions" value must be a list of maps, or the cast fails.
            for (Map<String, Object> action : (List<Map<String, Object>>) joValue) {
                if ("keyboard-shortcuts".equals(action.get("_actionName"))) {
                    shortcutActivators.add(action);
                }
            }
        }
        return joValue;
    }

    /** @return the shortcutActivators */
    public List<Object> getShortcutActivators() {
        // Returns the live internal list, so later calls still add to it.
        return shortcutActivators;
    }
}
