package com.torneno.rest.shared;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.json.CdtFieldValueOverwriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Composite implementation for a {@link CdtFieldValueOverwriter}. Applies
 * all {@link CdtFieldValueOverwriter CdtFieldValueOverwriters} it aggregates
 * to fields, chaining the return values.
 */
final class CompositeCdtFieldValueOverwriter implements CdtFieldValueOverwriter {
    private final List<CdtFieldValueOverwriter> writers;

    public CompositeCdtFieldValueOverwriter(CdtFieldValueOverwriter... writers) {
        // Unlike Builder.add, this keeps null entries.
        this(Arrays.asList(writers));
    }

    public CompositeCdtFieldValueOverwriter(List<CdtFieldValueOverwriter> writers) {
        // This wraps the given list without copying it, so later changes to that list, including
        // further Builder.add calls after build(), show through here.
        this.writers = Collections.unmodifiableList(writers);
    }

    public static Builder builder() {
        return new Builder();
    }


    public static final class Builder {
        private final List<CdtFieldValueOverwriter> writers = new ArrayList<>();

        private Builder() {
        }

        /**
         * Adds another writer
         *
         * @param writer the writer to add, or null to ignore
         * @return this builder
         */
        public Builder add(CdtFieldValueOverwriter writer) {
            // Dropping nulls here keeps overwrite from calling a null writer when the list came
            // from this builder.
            if (writer != null) {
                writers.add(writer);
            }
            return this;
        }

        /**
         * Adds all writers
         *
         * @param writers the writers to add
         * @return this builder
         */
        public Builder addAll(List<CdtFieldValueOverwriter> writers) {
            for (CdtFieldValueOverwriter writer : writers) {
                add(writer);
            }
            return this;
        }

        /**
         * Builds a {@link CompositeCdtFieldValueOverwriter} instance
         *
         * @return the fully initialized CompositeCdtFieldValueOverwriter
         */
        public CompositeCdtFieldValueOverwriter build() {
            return new CompositeCdtFieldValueOverwriter(writers);
        }
    }

    @Override
    public Object overwrite(Datatype dt, String fieldName, Object joValue) {
        for (CdtFieldValueOverwriter writer : writers) {
            // Each writer receives the previous writer's result rather than the original value, so
            // list order matters: with writers A then B, B sees whatever A returned.
            joValue = writer.overwrite(dt, fieldName, joValue);
        }
        // With no writers, the value comes back unchanged.
        return joValue;
    }

    /** @return the aggregated writers */
    List<CdtFieldValueOverwriter> getWriters() {
        return writers;
    }
}
