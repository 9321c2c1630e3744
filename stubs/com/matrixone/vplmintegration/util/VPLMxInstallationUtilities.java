// Stand-in for the VPLM Integration framework of ENOVIA: installed applications.
package com.matrixone.vplmintegration.util;

import com.matrixone.apps.domain.DomainConstants;

import matrix.db.Context;

public class VPLMxInstallationUtilities {
    /** ENG is installed when the schema or the data knows the type Part. */
    public static boolean isENGInstalled(Context context) {
        return context.getServer().knowsType(DomainConstants.TYPE_PART);
    }
}
