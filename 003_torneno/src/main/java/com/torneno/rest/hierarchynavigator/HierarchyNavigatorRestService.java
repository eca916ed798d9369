/*
 * Serves a JSON view of one object and its related nodes in a hierarchy. getNodes decodes the
 * URL-safe Base64 path segment into the object's UUID string and builds an ObjectNode inside a
 * tracing span. getResult looks the object up by type id and UUID, and if nothing comes back the
 * endpoint answers 403. Otherwise it fetches the related nodes from the helper. A type-specific
 * result provider then groups them into categories, or, when no provider exists for the type, they
 * are attached directly as children. The converter serialises the finished node as the response
 * body.
 */
package com.torneno.rest.hierarchynavigator;

import com.torneno.common.encoding.Base64UrlSafe;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.hierarchynavigator.ObjectHierarchyNodeResultProvider;
import com.torneno.hierarchynavigator.ObjectNodeAndBreadcrumbs;
import com.torneno.hierarchynavigator.json.HierarchyNode;
import com.torneno.hierarchynavigator.json.ObjectHierarchyNodeResult;
import com.torneno.hierarchynavigator.json.ObjectNode;
import com.torneno.hierarchynavigator.util.HierarchyNavigatorHelper;
import com.torneno.object.TalsatraObjectListFacade;
import com.torneno.object.TalsatraObjectSelection;
import com.torneno.object.TalsatraObjectSelectionResult;
import com.torneno.object.TalsatraObjectService;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectId;
import com.torneno.rest.hierarchynavigator.json.ObjectNodeJsonConverter;
import com.torneno.services.ServiceContext;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path ("/")
public class HierarchyNavigatorRestService {
    private final TalsatraObjectService aos;
    private final ObjectNodeJsonConverter jsonConverter;
    private final Base64UrlSafe base64UrlSafe = new Base64UrlSafe();
    private final ObjectHierarchyNodeResultProvider nodeResultProvider;
    private final HierarchyNavigatorHelper hierarchyNavigatorHelper;
    private final SafeTracer tracer;
    // Sent whenever getResult yields null, which the code below produces when the base-object
    // lookup returns no rows.
    public static final int FORBIDDEN_CODE = Response.Status.FORBIDDEN.getStatusCode();

    public HierarchyNavigatorRestService(TalsatraObjectService aos, ObjectNodeJsonConverter jsonConverter, HierarchyNavigatorHelper hierarchyNavigatorHelper, ObjectHierarchyNodeResultProvider nodeResultProvider, SafeTracer tracer) {
        this.aos = aos;
        this.jsonConverter = jsonConverter;
        this.nodeResultProvider = nodeResultProvider;
        this.hierarchyNavigatorHelper = hierarchyNavigatorHelper;
        this.tracer = tracer;
    }
    
    @GET
    @Path ("getnodes/{encodedUuid}/{typeId}")
    @Produces ({ "application/json" })
    public Response getNodes(@PathParam ("encodedUuid") String encodedUuid, @PathParam ("typeId") Long typeId, @Context ServiceContext sc) {
        // Bytes are decoded as UTF-8 both before and after the Base64 step, so the UUID string
        // matches the text the client encoded.
        String objectUuid = new String(base64UrlSafe.decodeByteArray(encodedUuid.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        
        ObjectNode result;
        // The span is closed by try-with-resources as soon as getResult returns, so it covers the
        // lookup and node building but not the JSON conversion.
        try (CloseableSpan span = tracer.createDebugCloseableSpanIfParent("getHierarchyNavigatorNodes")) {
            result = getResult(objectUuid, typeId, sc);
        }

        // A null result means no base node could be built; an existing object always reaches the
        // ok branch with a converted entity.
        if (result == null) {
            return Response.status(FORBIDDEN_CODE).build();
        }
        else {
            return Response.ok().entity(jsonConverter.convertObjectNodeToJson(result)).build();
        }
    }

    private ObjectNode getResult(String objectUuid, Long typeId, ServiceContext sc) {
        // An empty selection returns here before the relationship query, so unknown UUIDs never
        // reach the helper or the provider.
        TalsatraObjectListFacade.TalsatraObjectFacade baseObjectFacade = queryAOSForBaseNode(objectUuid, typeId);

        if (baseObjectFacade == null) {
            return null;
        }

        // The related nodes, each paired with breadcrumbs, feed both branches below; the
        // breadcrumbs are only available to the categorising provider.
        List<ObjectNodeAndBreadcrumbs> precedentNodes = hierarchyNavigatorHelper.getRelationshipNodes(objectUuid, typeId, false);

        ObjectNode baseObjectNode;
        // The provider is keyed by type id; a null here means this type has no categorisation, so
        // the flat fallback is used.
        ObjectHierarchyNodeResult objectHierarchyNodeResult = nodeResultProvider.get(typeId);
        
        if (objectHierarchyNodeResult != null) {
            try (CloseableSpan span = tracer.createDebugCloseableSpan("createAndSetHierarchyNodeCategories")) {
                baseObjectNode = objectHierarchyNodeResult.createAndSetCategories(baseObjectFacade, precedentNodes, sc);
            }
        } else {
            baseObjectNode = getObjectNodeWithoutCategories(baseObjectFacade, precedentNodes);
        }

        return baseObjectNode;
    }
    
    private TalsatraObjectListFacade.TalsatraObjectFacade queryAOSForBaseNode(String objectUuid, Long typeId) {        
        // The selector pins both the type id and the UUID, so an object of another type with the
        // same UUID is not matched.
        TalsatraObjectSelection selection = aos.select(new Select[] { SelectId.buildUuidReference(typeId, objectUuid) });
        ObjectPropertyName[] props = { ObjectPropertyName.ID, ObjectPropertyName.TYPE_ID, ObjectPropertyName.UUID,
            ObjectPropertyName.NAME, ObjectPropertyName.EDIT_LINK, ObjectPropertyName.IS_DATA_SOURCE,
            ObjectPropertyName.RESOURCE, ObjectPropertyName.INTEGRATION_TYPE };
        // Only the listed properties are requested for the base object.
        TalsatraObjectSelectionResult results = selection.getAll(props);
        TalsatraObjectListFacade listFacade = results.getListFacade();

        // An empty list maps to null for the caller; when several rows come back, only the first
        // is used.
        return listFacade.size() == 0 ? null : listFacade.at(0);
    }
    
    private ObjectNode getObjectNodeWithoutCategories(TalsatraObjectListFacade.TalsatraObjectFacade baseObjectFacade, List<ObjectNodeAndBreadcrumbs> precedentNodes) {
        ObjectNode baseObjectNode = hierarchyNavigatorHelper.createObjectNode(baseObjectFacade);
        // Only the ObjectNode of each entry is kept and the breadcrumbs are dropped; children keep
        // the order of the helper's list.
        List<HierarchyNode> childrenNodes = precedentNodes.stream().map(ObjectNodeAndBreadcrumbs::getObjectNode)
                .collect(Collectors.toList());
                
        baseObjectNode.setChildren(childrenNodes);
        return baseObjectNode;
    }
}
