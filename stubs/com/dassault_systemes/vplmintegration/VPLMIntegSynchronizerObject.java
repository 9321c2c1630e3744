// Stand-in for the VPLM Integration framework of ENOVIA: the synchronizer's view of a VPM reference.
package com.dassault_systemes.vplmintegration;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

public class VPLMIntegSynchronizerObject {
    /** The reference's V_usage is Phantom. */
    public static boolean isPhantomInVPLM(VPLMBusObject ref) throws VPLMIntegException {
        return "Phantom".equalsIgnoreCase(ref.getAttributeValue(IRPCNaming.ATTRIB_PLMENTITY_V_USAGE));
    }
}
