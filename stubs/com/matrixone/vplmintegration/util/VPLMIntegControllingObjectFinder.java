// Stand-in for the VPLM Integration framework of ENOVIA: what controls a part's structure.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class VPLMIntegControllingObjectFinder {
    /** "VPLM" when VPM controlled, "DEC" when a DEC (CAD Model) object is connected, else "MATRIX". */
    public String getControllingBOstatus(Context context, VPLMBusObject object, Object options) throws VPLMIntegException {
        if (VPMUtil.isVPMControlledObject(context, object)) return "VPLM";
        if (MatrixUtil.getConnectedDECObject(context, object) != null) return "DEC";
        return "MATRIX";
    }
}
