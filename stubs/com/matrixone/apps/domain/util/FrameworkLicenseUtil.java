// Stand-in for ENOVIA's licence server: it grants no licence, every check is refused.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class FrameworkLicenseUtil {
    public static void checkLicenseReserved(Context context, String[] products) throws FrameworkException {
        throw new FrameworkException("no licence server: licence refused for " + String.join(", ", products));
    }
}
