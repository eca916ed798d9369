/*
 * Handles POST /startProcess calls from portal pages. The guardrail manager admits each call
 * first, and a rejected call gets 503 at once. An admitted call lazily builds one shared executor
 * around a start-process reaction. The process model UUID in the JSON body is then swapped for its
 * numeric id, and the executor runs with the rewritten dictionary. The admitted request is closed
 * in a finally block whether the run returns or throws.
 */
package com.torneno.rest.portalsupport.process;

import static javax.ws.rs.core.Response.Status.SERVICE_UNAVAILABLE;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.loadguardrails.GuardrailManager;
import com.torneno.loadguardrails.PendingRequest;
import com.torneno.portals.guardrails.PortalGuardrailManagerFactory;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.ProcessDesignService;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A REST endpoint for starting processes from a portal page
 */
@Path("/")
public class PortalProcessRestService {
    private static final String PROCESS_MODEL_KEY = "ProcessModel"; // don't change or process model keys in json request will break

    /**
     * Request type name given to the guardrail manager on every start-process call.
     */
    private static final String REQUEST_TYPE_NAME_START_PROCESS = "Start Process";

    private final ProcessDesignService processDesignService;
    private final GuardrailManager startProcessGuardrailManager;

    // Created lazily on the first request
    private PortalReactionExecutor startProcessReactionExecutor;


    public PortalProcessRestService(ExtendedProcessDesignService processDesignService, PortalGuardrailManagerFactory portalGuardrailManagerFactory) {
        this.processDesignService = processDesignService;
        this.startProcessGuardrailManager = portalGuardrailManagerFactory.forStartProcess();
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/startProcess")
    public Response startProcess(String jsonBody) {
        // Admission is checked before the body is parsed or any process model is looked up.
        PendingRequest<?> portalRequest = startProcessGuardrailManager.request(REQUEST_TYPE_NAME_START_PROCESS);
        if (portalRequest.isRejected()) {
            return Response
                    .status(SERVICE_UNAVAILABLE)
                    .build();
        }
        // Locking on the service instance means concurrent first requests build only one executor,
        // which all later requests reuse.
        synchronized (this) {
            if (startProcessReactionExecutor == null) {
                final ReactionFunction reactionFunction = new StartProcessReactionForPortals(processDesignService);
                startProcessReactionExecutor = new PortalReactionExecutor(reactionFunction);
            }
        }
        // The finally block closes the admitted request even when the UUID lookup or the run
        // throws.
        try {
            return startProcessReactionExecutor.run(getArgValuesFromJson(jsonBody));
        } finally {
            portalRequest.close();
        }
    }

    /**
     * Mapper from a Dictionary serialized into JSON arg (Dictionary<String, Object>) to the same Dictionary where the Process Model UUID has been replaced with Process Model id.
     */
    Value[] getArgValuesFromJson(String jsonBody) {
        Dictionary argsDict = Type.DICTIONARY.fromJson(jsonBody);
        // The ProcessModel entry must hold the UUID as a string, or the cast fails.
        String pmUuid = (String) argsDict.getValue(PROCESS_MODEL_KEY).getValue();
        try {
            Long pmId = processDesignService.getProcessModelIdByUuid(pmUuid);
            // The looked-up id is narrowed to int and stored as a process model value, and the
            // result of set is assigned back.
            argsDict = argsDict.set(PROCESS_MODEL_KEY, Type.PROCESS_MODEL.valueOf(pmId.intValue()));
        } catch (InvalidProcessModelException | PrivilegeException e) {
            // Checked lookup failures are rethrown unchecked with the UUID in the message;
            // startProcess does not catch them.
            throw new RuntimeException("Could not convert process model with uuid of " + pmUuid + " to id", e);
        }
        // The reaction gets exactly one argument: the rewritten dictionary.
        return new Value[]{Type.DICTIONARY.valueOf(argsDict)};
    }
}
