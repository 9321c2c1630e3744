/*
 * Refuses a new connection whose target is a CAD Model when the source part already has an
 * outgoing Part Specification to a PLMCoreReference, by throwing a localized VPLMIntegException;
 * otherwise it returns 0. The event and the endpoint ids are read from the MQL trigger
 * environment. The check is skipped in unit-test mode, in VPLM synchronization sessions, when the
 * custom data BOM_GO_TO_PRODUCTION is true, and for parts configured for PUE ECO sync.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegPartSpecRelationshipTrigger_mxJPO {

    /**
     * Description: This method prevent to connect CAD Model with PLMReference
     * already connected to a SP
     * 
     * @param context
     *            MQL context
     * @param args
     *            JPO args
     * @return int
     * @throws VPLMIntegException
     */
    public int checkCADModel(Context context, String[] args) throws VPLMIntegException {

        try {

            // Exit if JPO test is active
            if (VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context)) {
                return 0;
            }

            if (VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context) || "true".equalsIgnoreCase(context.getCustomData("BOM_GO_TO_PRODUCTION"))) {
                return 0;
            }

            boolean sync = false;

            // Only EVENT, FROMOBJECTID and TOOBJECTID are used; the CONNECTION, RELTYPE and RELID
            // reads discard their results.
            String sEvent = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "EVENT" });
            MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "CONNECTION" });
            MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "RELTYPE" });
            MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "RELID" });
            String sFrom = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "FROMOBJECTID" });
            String sto = MqlUtil.mqlCommand(context, "get env $1;", new String[]{ "TOOBJECTID" });
            VPLMBusObject parent = new VPLMBusObject(context, sFrom);
            VPLMBusObject toObj = new VPLMBusObject(context, sto);

            // Returns 1 only when both ids are empty; if just one is empty, the check continues.
            if ((sFrom == null || sFrom.isEmpty()) && (sto == null || sto.isEmpty())) {
                return 1;
            }
            // Skip trigger if part is configured for PUE ECO synchro
            if (!VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, parent)) {

                // Only Create events are checked; any other event ends with 0.
                if (sEvent.equalsIgnoreCase("Create")) {

                    // Get its Specification.
                    Set<VPLMBusObject> spec = parent.getOutgoingRelatedObjects(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null, IRPCNaming.TYPE_PLMCOREREFERENCE, null).keySet();

                    // Blocked when the parent has any specification and the target matches the CAD
                    // Model type.
                    if (!spec.isEmpty() && toObj.matchWithTypes(DomainConstants.TYPE_CAD_MODEL)) {
                        sync = true;
                    }
                    if (sync) {
                        throw new VPLMIntegException(VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.CADModelPartSpecAlreadyExists", new Object[]{ parent, toObj }));
                    }
                }
            }
        }
        catch (MatrixException ex) {
            throw new VPLMIntegException(ex);
        }

        return 0;
    }
}
