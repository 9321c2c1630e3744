// Stand-in for the VPLM Integration framework of ENOVIA: the configured-part (PUE/ECO) abstraction.
package com.matrixone.vplmintegrationitf.itf;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class ECCSyncAbstraction {
    /** True for a part under the policy "Configured Part". */
    public boolean isConfigured(Context context, VPLMBusObject part) throws VPLMIntegException {
        return "Configured Part".equals(part.getSelectableValue("policy"));
    }
}
