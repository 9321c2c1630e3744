// Stand-in for the VPLM Integration framework of ENOVIA: its switches. Each is read from the
// context's MQL environment first, then Sys.getEnvEx; it is on when "1" or "true" (any case).
package com.matrixone.vplmintegrationitf.util;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jsystem.util.Sys;

import matrix.db.Context;

public class VPLMIntegrationEnvVariable {

    public static boolean isOn(Context context, String name) {
        String value = context.getEnv().get(name);
        if (value == null || value.isEmpty()) value = Sys.getEnvEx(name);
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    public static boolean isEnvirPUEECOSync(Context context) {
        return isOn(context, "PUEECOSync");
    }

    public static boolean isUnifiedChangeActivated(Context context) {
        return isOn(context, "UNIFIED_CHANGE_COLLABORATION");
    }

    public static boolean isRevisionOrdersCheckBeforePromoteEnabled(Context context) {
        return isOn(context, "REVISION_ORDERS_CHECK_BEFORE_PROMOTE");
    }

    public static boolean isAutoCollaborationOnDesignReleaseEnabled(Context context) {
        return isOn(context, "AUTOMATIC_COLLABORATION_ON_DESIGN_RELEASE");
    }

    public static boolean isJPOunitTestModeActiveForActionTrigger(Context context) {
        return isOn(context, "JPO_UNIT_TEST_MODE_ACTION_TRIGGER");
    }

    public static boolean isJPOunitTestModeActiveForCheckTrigger(Context context) {
        return isOn(context, "JPO_UNIT_TEST_MODE_CHECK_TRIGGER");
    }

    public static boolean isBGTPStreamlineActivate(Context context) {
        return isOn(context, "BGTP_STREAMLINE");
    }

    public static boolean isCloneContextforWriteActive(Context context) {
        return isOn(context, "CLONE_CONTEXT_FOR_WRITE");
    }

    public static boolean isEBOMReplaceVarActive(Context context) {
        return isOn(context, "EBOM_REPLACE");
    }

    public static boolean isEnforceCheckAccessRulesOnMappedObject(Context context) {
        return isOn(context, "ENFORCE_CHECK_ACCESS_RULES_ON_MAPPED_OBJECT");
    }

    public static boolean isNewReporterActive(Context context) {
        return isOn(context, "NEW_REPORTER");
    }

    public static void setenvVariableFromODT(Context context, String name, String value) throws FrameworkException {
        MqlUtil.mqlCommand(context, "set env $1 $2", name, value);
    }
}
