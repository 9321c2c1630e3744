// Stand-in for ENOVIA's lightweight collaboration (LWC) services: user facts and the event
// journal. Events are appended to the server's journal and printed, one line each.
package com.dassault_systemes.i3dx.lwc;

import java.util.List;

import matrix.db.Context;

public class LWCServices {
    private static int userfacts;

    public static void beginUserfact(Context context, String operation, String comment) {
        context.setCustomData("userfactId", "userfact-" + (++userfacts) + "-" + operation);
    }

    public static void endUserfact(Context context) {
        context.removeFromCustomData("userfactId");
    }

    public static void logEvents(Context context, List<LWCEvent> events) {
        for (LWCEvent event : events) {
            String line = "[" + context.getCustomData("userfactId") + "] " + event;
            context.getServer().journal.add(line);
            System.out.println("LWC " + line);
        }
    }
}
