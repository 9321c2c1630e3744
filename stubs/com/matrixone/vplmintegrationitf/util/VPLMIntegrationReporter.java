// Stand-in for the VPLM Integration framework of ENOVIA: the synchronization reporter and the
// message texts. getMessage formats a bundle's line with its arguments; when the first string is
// not a bundle on the classpath it is the key, looked up in emxVPLMSynchroStringResource.
package com.matrixone.vplmintegrationitf.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;

public class VPLMIntegrationReporter {
    public static boolean isNewReportActive;

    public VPLMIntegCollaborationReporter collabReporter = new VPLMIntegCollaborationReporter();

    private final List<String> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    public static void setIsNewReportActive(Context context) {
        isNewReportActive = VPLMIntegrationEnvVariable.isNewReporterActive(context);
    }

    public static String getMessage(Context context, String bundle, String key, Object[] args) {
        return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), args == null ? new Object[0] : args);
    }

    public static String getMessage(Context context, String bundleOrKey, Object... args) {
        try {
            ResourceBundle.getBundle(bundleOrKey);
        } catch (MissingResourceException notABundle) {
            return getMessage(context, "emxVPLMSynchroStringResource", bundleOrKey, args);
        }
        return getMessage(context, bundleOrKey, (String) args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getErrors() {
        return errors;
    }

    /** SUCCESS, or FAILED|errors..., joined by "|" (the messages are the caller's to add). */
    public String getCatiaReport(Context context) {
        List<String> parts = new ArrayList<>();
        parts.add(errors.isEmpty() ? "SUCCESS" : "FAILED");
        parts.addAll(errors);
        return String.join("|", parts);
    }
}
