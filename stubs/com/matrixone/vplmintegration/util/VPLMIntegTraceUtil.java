// Stand-in for the VPLM Integration framework of ENOVIA: tracing, written to standard error only
// when the switch VPLMINTEG_TRACE is on.
package com.matrixone.vplmintegration.util;

import java.util.Arrays;

import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import matrix.db.Context;

public class VPLMIntegTraceUtil {
    public static boolean isOldTracingActive(Context context) {
        return VPLMIntegrationEnvVariable.isOn(context, "VPLMINTEG_TRACE");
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
