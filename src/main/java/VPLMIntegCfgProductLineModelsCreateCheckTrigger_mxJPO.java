/*
 * Creation check on a connection whose id is args[0]. Creation is blocked with return 1 only when
 * both of these hold: the backside object has an outgoing "Product Line Specification", and the
 * foreside object is projected through "VPLM Projection" to an object of the serial configuration
 * type. The error names the backside's specification external id and the foreside object's string
 * form. Otherwise the method returns 0, and a MatrixException is wrapped.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationConstants;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCfgProductLineModelsCreateCheckTrigger_mxJPO {
	
	public int mxMain(Context ctx, String[] args) throws VPLMIntegException {
		try {
			VPLMBusConnection connection = new VPLMBusConnection(ctx, args[0]);
			VPLMBusObject backSide = connection.getBacksideObject();
			if(backSide.matchWith("from[Product Line Specification]")) {
				VPLMBusObject foreSide = connection.getForesideObject();
				// The foreside is looked up only after the backside test passes. A projection to
				// any other type does not block.
				if(foreSide.matchWith("from[VPLM Projection].to[" + IRPCNaming.TYPE_PLMCFG_SERIAL +"]")) {
					String error = VPLMIntegrationReporter.getMessage(ctx, "emxVPLMSynchroCfg.ErrorUsr.ModelAddTrigger", backSide.getSelectableValue("from[Product Line Specification].to." + VPLMIntegrationConstants.SEL_ATT_VPM_PLMEXTERNALID), foreSide.toString());
			        MqlUtil.mqlCommand(ctx, "error $1", error);
			        return 1;
				}
			}
			return 0;
		} catch (MatrixException mexp) {
			throw new VPLMIntegException(mexp);	
		}
	}
}
