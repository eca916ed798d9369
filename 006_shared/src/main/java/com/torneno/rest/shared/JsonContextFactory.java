package com.torneno.rest.shared;

import com.torneno.suite.cfg.Features;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.json.CdtFieldValueOverwriter;
import com.torneno.type.json.JsonContext;

import java.util.Collections;
import java.util.List;

/**
 * Class that generates <code>JsonContext</code>s.
 */
public final class JsonContextFactory {
    private static final List<CdtFieldValueOverwriter> NO_OVERWRITERS = Collections.emptyList();

    /**
     * Utility classes should not have public nor default constructors.
     */
    private JsonContextFactory() {
        // intentional no-op
    }

    /**
     * Gets a new JsonContext, configured for the Client's requested feature set
     *
     * @param extDtProvider the ExtendedDataTypeProvider to use for serialization
     * @param clientFeatures the requested client features
     * @return the newly created JsonContext
     */
    public static JsonContext getJsonContext(ExtendedDataTypeProvider extDtProvider, Features clientFeatures) {
        return getJsonContext(extDtProvider, clientFeatures, NO_OVERWRITERS);
    }

    /**
     * Gets a new JsonContext, configured for the Client's requested feature set
     *
     * @param extDtProvider the ExtendedDataTypeProvider to use for serialization
     * @param clientFeatures the requested client features
     * @param additionalOverwriters additional field overwriters to register with this context
     * @return the newly created JsonContext
     */
    public static JsonContext getJsonContext(ExtendedDataTypeProvider extDtProvider, Features clientFeatures, List<CdtFieldValueOverwriter> additionalOverwriters) {
        JsonContext ctx = new JsonContext(extDtProvider);

        // The Talsatra namespace is written into system types only for clients that cannot infer it.
        if (!clientFeatures.supportsImplicitSystypeNamespace()) {
            ctx.includeTalsatraNamespaceInSystemTypes();
        }

        if (clientFeatures.supportsAlwaysAddRecordTypeInformation()) {
            ctx.alwaysAddRecordTypeInformation();
        }

        // Writers keep the order of additionalOverwriters, and null entries are skipped. A null
        // list throws NullPointerException in addAll.
        CompositeCdtFieldValueOverwriter.Builder overwriters = CompositeCdtFieldValueOverwriter.builder().addAll(additionalOverwriters);

        // A composite is always set, even an empty one, which then returns every field value
        // unchanged.
        ctx.setFieldValueOverwriter(overwriters.build());

        return ctx;
    }

}
