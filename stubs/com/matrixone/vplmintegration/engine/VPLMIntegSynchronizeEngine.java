// Stand-in for the VPLM Integration framework of ENOVIA: the synchronization engine.
package com.matrixone.vplmintegration.engine;

import java.util.Map;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.db.JPO;

public class VPLMIntegSynchronizeEngine {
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

    @SuppressWarnings("rawtypes")
    public Map execute(Context context) throws VPLMIntegException {
        throw new UnsupportedOperationException("stand-in: STANDIN.md section 5");
    }

    public void finalizeSync(Context context) throws Exception {
        MqlUtil.mqlCommand(context, "set env $1 $2", "VPLMInteg-DuringSyncExecution", "false");
    }
}
