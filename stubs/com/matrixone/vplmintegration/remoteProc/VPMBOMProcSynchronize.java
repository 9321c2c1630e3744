// Stand-in for the VPLM Integration framework of ENOVIA: the remote procedure that runs the "VPLM"
// (VPM to Matrix) engine. invoke({context, {rootId}, {"K=V", ...}}) answers {{"SUCCESS: ..."}} or
// {{"ERROR: ..."}}.
package com.matrixone.vplmintegration.remoteProc;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngine;
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngineFactory;

import matrix.db.Context;
import matrix.db.JPO;

public class VPMBOMProcSynchronize {
    @SuppressWarnings("rawtypes")
    public Object[] invoke(Object[] args) throws Exception {
        Context context = (Context) args[0];
        Map<String, Object> params = new Hashtable<>();
        params.put("ROOTID", ((Object[]) args[1])[0]);
        for (String pair : (String[]) args[2]) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        VPLMIntegSynchronizeEngine engine = VPLMIntegSynchronizeEngineFactory.getSynchronizerEngine(context, "VPLM");
        String answer;
        try {
            engine.initialize(context, JPO.packArgs(params));
            Map result = engine.execute(context);
            Map collab = (Map) result.get("COLLAB_REPORT");
            answer = "true".equals(result.get("OPERATION_STATUS")) ? (String) ((List) collab.get("SHORT_REPORT")).get(0)
                    : "ERROR: " + result.get("ERROR_MESSAGE");
        } catch (Exception e) {
            answer = "ERROR: " + e.getMessage();
        } finally {
            engine.finalizeSync(context);
        }
        return new Object[] { new Object[] { answer } };
    }
}
