// Stand-in for the VPLM Integration framework of ENOVIA: the synchronization engine. execute finds
// or creates the root's counterpart on the other side (the next revision of the counterpart of the
// root's previous revision when there is one, else a new object: type from the parameters, same
// name and revision; joined by the mapping relationship from the Part, Part isVPMVisible TRUE),
// carries the description across (Part description <-> VPM PLMEntity.V_description), transfers
// control to VPM on SYNC_AND_TRANSFER=Yes, and returns the report maps. An unmapped root reports FAILED.
package com.matrixone.vplmintegration.engine;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.dassault_systemes.vplmintegration.util.session.VPLMIntegCollaborationSession;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.db.Item;
import matrix.db.JPO;

public class VPLMIntegSynchronizeEngine {
    static final String VPM_DESCRIPTION = "PLMEntity.V_description";

    private final boolean toVPM;
    @SuppressWarnings("rawtypes")
    private Map parameters;

    VPLMIntegSynchronizeEngine(boolean toVPM) {
        this.toVPM = toVPM;
    }

    @SuppressWarnings("rawtypes")
    public void initialize(Context context, String[] args) throws Exception {
        parameters = (Map) JPO.unpackArgs(args);
        MqlUtil.mqlCommand(context, "set env $1 $2", "VPLMInteg-DuringSyncExecution", "true");
    }

    /** OPERATION_STATUS, REPORTER, Report_Message, COLLAB_REPORT (and ERROR_MESSAGE on failure); throws when ROOTID is unknown. */
    public Map<String, Object> execute(Context context) throws VPLMIntegException {
        Object rootId = parameters == null ? null : parameters.get("ROOTID");
        VPLMBusObject root = new VPLMBusObject(context, rootId == null ? null : rootId.toString());
        if (!root.exists()) throw new VPLMIntegException("Unknown root object: " + rootId);

        VPLMIntegrationReporter reporter = new VPLMIntegrationReporter();
        reporter.collabReporter.setCurrentRootID(root.getIdForADK());
        VPLMIntegParamObject param = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
        String otherType = param.getMappedTypeForBus(context, root.getBasicTypeName(), toVPM, root, null);
        if (otherType == null) {
            reporter.addError(root + " is not mapped for synchronization to " + (toVPM ? "VPM" : "Matrix"));
        } else {
            VPLMBusObject other = VPLMxIntegrationUtilities.getMappedObjectBO(context, root);
            boolean created = other == null;
            String rel = param.getMappingRelationForBus(context, otherType);
            if (created) {
                Item o = root.getItem();
                Item previous = o.revindex() > 0 ? o.revisions.get(o.revindex() - 1) : null;
                VPLMBusObject previousOther = VPLMxIntegrationUtilities.getMappedObjectBO(context, new VPLMBusObject(context, previous));
                if (previousOther == null) {
                    other = new VPLMBusObject(context, context.getServer().createObject(otherType, o.name, o.revision, context.getVault(), context.getUser()));
                } else {
                    // The counterpart of the previous revision is revised; its copied mapping link to that revision goes.
                    other = new VPLMBusObject(context, context.getServer().revise(previousOther.getItem(), null));
                    for (Item c : context.getServer().connections(other.getItem(), true, rel)) {
                        if (c.to == previous) context.getServer().delete(c);
                    }
                }
            }
            VPLMBusObject part = toVPM ? root : other, ref = toVPM ? other : root;
            if (created) context.getServer().connect(rel, part.getItem(), ref.getItem());
            reporter.addMessage(created ? "Created " + other + " for " + root : "Synchronized " + root + " with " + other);
            part.setAttributeValue("isVPMVisible", "TRUE");
            if (toVPM) ref.setAttributeValue(VPM_DESCRIPTION, part.getItem().description);
            else part.getItem().description = ref.getAttributeValue(VPM_DESCRIPTION) == null ? "" : ref.getAttributeValue(VPM_DESCRIPTION);
            if ("Yes".equalsIgnoreCase(String.valueOf(parameters.get("SYNC_AND_TRANSFER")))) {
                VPMUtil.transferControlToVPM(VPLMIntegCollaborationSession.getInstance(context, null, param, null, reporter, null, null), ref);
                reporter.addMessage("Control of " + ref + " transferred to VPM");
            }
        }

        boolean ok = reporter.getErrors().isEmpty();
        List<String> shortReport = new ArrayList<>();
        shortReport.add((ok ? "SUCCESS: " : "FAILED: ") + root + " synchronized to " + (toVPM ? "VPM" : "Matrix"));
        Map<String, Object> collab = new Hashtable<>();
        collab.put("ERROR_MESSAGES", new ArrayList<>(reporter.getErrors()));
        collab.put("SHORT_REPORT", shortReport);
        collab.put("DETAILED_REPORT", new ArrayList<>(reporter.getMessages()));
        Map<String, Object> result = new Hashtable<>();
        result.put("OPERATION_STATUS", String.valueOf(ok));
        result.put("REPORTER", reporter);
        result.put("Report_Message", new ArrayList<>(reporter.getMessages()));
        result.put("COLLAB_REPORT", collab);
        if (!ok) result.put("ERROR_MESSAGE", String.join(" ", reporter.getErrors()));
        return result;
    }

    public void finalizeSync(Context context) throws Exception {
        MqlUtil.mqlCommand(context, "set env $1 $2", "VPLMInteg-DuringSyncExecution", "false");
    }
}
