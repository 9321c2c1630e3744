// Stand-in for the VPLM Integration framework of ENOVIA: hands out the synchronization engine for
// a direction: "MATRIX", "MATRIX_API" Matrix to VPM; "VPLM", "VPLM_API" VPM to Matrix.
package com.matrixone.vplmintegration.engine;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;

public class VPLMIntegSynchronizeEngineFactory {
    public static VPLMIntegSynchronizeEngine getSynchronizerEngine(Context context, String name) throws VPLMIntegException {
        switch (name) {
            case "MATRIX":
            case "MATRIX_API":
                return new VPLMIntegSynchronizeEngine(true);
            case "VPLM":
            case "VPLM_API":
                return new VPLMIntegSynchronizeEngine(false);
            default:
                throw new VPLMIntegException("no synchronization engine " + name);
        }
    }
}
