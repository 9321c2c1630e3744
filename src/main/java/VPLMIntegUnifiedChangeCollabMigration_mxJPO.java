/*
 * Replays VPLM collaboration for the Unified Change migration. It switches the context to the VPM
 * application and the VPMADMIN role, passes the object ids to VPLMJChangeRepairCollaboration, and
 * maps its boolean result to a return code.
 */
import com.dassault_systemes.vplmintegration.unifiedchange.VPLMJChangeRepairCollaboration;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import matrix.db.Context;

public class VPLMIntegUnifiedChangeCollabMigration_mxJPO {
	
	// Replay VPLM Collaboration for the Unified Change migration
	public static int executeMigration(matrix.db.Context context, String args[]) {
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegUnifiedChangeCollabMigration_mxJPO.executeMigration");
		try {
	        // A failure to set the application or role is printed, and the migration still runs
	        // under the current context.
	        VPLMIntegSessionUtils.setContextApplicationToVPM(context);
	        context.setRole("ctx::VPMADMIN.ADMIN.DEFAULT");
	    } catch (Exception exA) {
	        System.out.println("VPLMIntegUnifiedChangeCollabMigration_mxJPO.executeMigration  Exception : " + exA.getMessage());
	    }

		String sOids = null;
		// Exactly one argument is passed through as the ids; null args or any other count pass the
		// string "true".
		if(args != null && args.length == 1) {
			sOids = args[0];
		} else {
			sOids = "true";
		}
		
		boolean bResult = VPLMJChangeRepairCollaboration.collaborationForUnifiedChangeMigration(context, sOids);
		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegUnifiedChangeCollabMigration_mxJPO.executeMigration");
		// 0 means success, 1 failure.
		if(bResult) return 0;
		return 1;
	}
}
