// Stand-in for the VPLM Integration framework of ENOVIA: a collaboration session (context, modeler
// session, parameters, utility modeler, reporter).
package com.dassault_systemes.vplmintegration.util.session;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;

public class VPLMIntegCollaborationSession {
    private final Context context;
    private final VPLMIntegrationReporter reporter;

    private VPLMIntegCollaborationSession(Context context, VPLMIntegrationReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    public static VPLMIntegCollaborationSession getInstance(Context context, PLMCoreModelerSession session, VPLMIntegParamObject param,
            PLMxIntegUtilityModeler utilityModeler, VPLMIntegrationReporter reporter, Object options, Object filter) {
        return new VPLMIntegCollaborationSession(context, reporter);
    }

    public Context getContext() {
        return context;
    }

    public VPLMIntegrationReporter getReporter() {
        return reporter;
    }
}
