// Stand-in for the VPLM Integration framework of ENOVIA: tracing, written to standard error only
// when the switch VPLMINTEG_TRACE is on.
package com.matrixone.vplmintegration.util;

import java.util.Arrays;

import com.matrixone.jsystem.util.Sys;

import matrix.db.Context;

public class VPLMIntegTraceUtil {
    public static boolean isOldTracingActive(Context context) {
        String value = context.getEnv().get("VPLMINTEG_TRACE");
        if (value == null || value.isEmpty()) value = Sys.getEnvEx("VPLMINTEG_TRACE");
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    public static void trace(Context context, String message) {
        if (isOldTracingActive(context)) System.err.println("[VPLMInteg] " + message);
    }

    public static void traceMethodCall(Context context, String caller, String method, Object... args) {
        trace(context, caller + " calls " + method + Arrays.deepToString(args));
    }

    public static void traceMethodReturn(Context context, String caller, String method, Object... results) {
        trace(context, caller + " back from " + method + Arrays.deepToString(results));
    }
}
