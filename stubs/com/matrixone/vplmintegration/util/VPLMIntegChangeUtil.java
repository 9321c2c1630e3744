// Stand-in for the VPLM Integration framework of ENOVIA: change control of an object.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class VPLMIntegChangeUtil {
    /** True when the object's "Change Controlled" attribute is TRUE. */
    public static boolean isChangeControl(Context context, VPLMBusObject object) throws VPLMIntegException {
        return object != null && "TRUE".equalsIgnoreCase(object.getAttributeValue("Change Controlled"));
    }
}
