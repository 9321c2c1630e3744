// Stand-in for ENOVIA: runs MQL commands on the context's in-memory server (see MQLCommand).
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;

public class MqlUtil {
    public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
        return MQLCommand.execute(context, command, args);
    }

    public static String mqlCommand(Context context, String command, boolean history, String... args) throws FrameworkException {
        return MQLCommand.execute(context, command, args);
    }
}
