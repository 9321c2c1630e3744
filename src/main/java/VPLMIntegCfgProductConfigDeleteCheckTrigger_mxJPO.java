/*
 * Deletion check: args[0] is an object id. If the object has an outgoing "VPLM Projection", a
 * localized error naming the projection target is raised through an MQL error command, and the
 * method returns 1 to block the deletion. Otherwise it returns 0. A MatrixException is wrapped as
 * VPLMIntegException.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCfgProductConfigDeleteCheckTrigger_mxJPO {

	public int mxMain(Context ctx, String[] args) throws VPLMIntegException {
		try {
			VPLMBusObject instance = new VPLMBusObject(ctx, args[0]);
			if(instance.matchWith("from[VPLM Projection]")) {
		        String error = VPLMIntegrationReporter.getMessage(ctx, "emxVPLMSynchroCfg.ErrorUsr.ProdConfDeleteTrigger", instance.getSelectableValue("from[VPLM Projection].to.name"));
		        // The message is passed as the $1 parameter, so its text is not parsed as MQL.
		        MqlUtil.mqlCommand(ctx, "error $1", error);
		        return 1;
			}
			return 0;
		} catch (MatrixException mexp) {
			throw new VPLMIntegException(mexp);	
		}
	}
}
