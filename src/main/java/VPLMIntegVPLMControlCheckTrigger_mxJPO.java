/*
 * Blocks the Delete and Revision events on a VPM-controlled object unless the trigger environment
 * names a relationship type or connection. mxMain reads the event, object id and relationship
 * values from the MQL environment. It skips the check in JPO unit-test mode, for the VPLM synchro
 * application, for BOM go-to-production, and for parts that are PUE/ECO-synced, trigger-exempt or
 * change-controlled. Otherwise it throws a localized error.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

public class VPLMIntegVPLMControlCheckTrigger_mxJPO {

	public int mxMain(matrix.db.Context context, String[] args) throws VPLMIntegException {
		try {

			// In jpo unit test mode, disable the trigger
			if (VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context)) {
				return 0;
			}

			String objectEvent = MqlUtil.mqlCommand(context, "get env $1;", "EVENT");
			// Only Delete and Revision events are checked
			if (!objectEvent.equalsIgnoreCase("Delete") && !objectEvent.equalsIgnoreCase("Revision")) {
				return 0;
			}

			String strObjectId = MqlUtil.mqlCommand(context, "get env $1;", "OBJECTID");
			// With no object id there is nothing to check, so the event is refused with 1 rather
			// than allowed with 0.
			if (strObjectId == null || strObjectId.isEmpty()) {
				return 1;
			}
			
			// Special Execution For VPLM Synchro user  or BOM Go to production command
			if (VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context) || "true".equalsIgnoreCase(context.getCustomData("BOM_GO_TO_PRODUCTION"))) {
				return 0; // OK
			}
			VPLMBusObject part = new VPLMBusObject(context, strObjectId);

			// Any one of these three conditions is enough to let the event through unchecked.
			if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, part)
					|| !MatrixUtil.isPartTriggerNeedToBeExecuted(context, part, null)
					|| VPLMIntegChangeUtil.isChangeControl(context, part)) {
				return 0;
			}

			boolean isViolation = false;
			String connectedWithVPMCAD = MqlUtil.mqlCommand(context, "get env $1;", "CONNECTION");
			String vpmStr = MqlUtil.mqlCommand(context, "get env $1;", "RELTYPE");
			MqlUtil.mqlCommand(context, "get env $1;", "RELID");
			VPLMBusObject dsObject = new VPLMBusObject(context,strObjectId);
			String returnMsg = "";
			if(VPMUtil.isVPMControlledObject(context, dsObject)) {
				// A violation needs RELTYPE null or empty and CONNECTION empty; for example, a
				// Delete with RELTYPE set passes even on a VPM-controlled object.
				if ((vpmStr == null || vpmStr.isEmpty()) && (connectedWithVPMCAD.isEmpty())) {
					if(objectEvent.equalsIgnoreCase("Revision")) {
						returnMsg = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Event.Revision");
						isViolation = true;
					}
					if(objectEvent.equalsIgnoreCase("Delete")) {
						returnMsg = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Event.Delete");
						isViolation = true;
					}
				}
			}
			if (isViolation) {
				// The event-specific text and the object fill the placeholders of the error
				// template.
				String message = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource","emxVPLMSynchro.Error.isVPLMControlled", new Object[] { returnMsg,dsObject });
				throw new VPLMIntegException(message);
			}

		} catch (matrix.util.MatrixException ex) {
			// Wrapping leaves VPLMIntegException as the only exception callers see.
			throw new VPLMIntegException(ex);
		}

		return 0; // OK
	}

}
