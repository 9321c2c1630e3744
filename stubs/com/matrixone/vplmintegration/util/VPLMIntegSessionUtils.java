// Stand-in for the VPLM Integration framework of ENOVIA: session helpers (super user, application,
// synchronization flag, modeler session).
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;

import matrix.db.Context;

public class VPLMIntegSessionUtils {
    public static final String SUPER_USER = "User Agent";

    public static void pushContextSuperUser(Context context) {
        context.pushUser(SUPER_USER);
    }

    public static void popContext(Context context) {
        context.popUser();
    }

    public static boolean isContextApplicationVPLM(Context context) {
        return "VPLM".equals(context.getApplication());
    }

    public static boolean isContextApplicationVPLMSYNC(Context context) {
        return "VPLMSYNC".equals(context.getApplication());
    }

    public static void setContextApplicationToVPM(Context context) {
        context.setApplication("VPLM");
    }

    public static void setContextApplication(Context context, String application) {
        context.setApplication(application);
    }

    public static boolean isSynchronizing(Context context) {
        return "true".equals(context.getCustomData("IS_IN_SYNC"));
    }

    /** The stand-in serves no web request. */
    public static boolean isCallFromWebApplication() {
        return false;
    }

    public static PLMCoreModelerSession getSession(Context context, Object options) {
        return PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
    }
}
