// Stand-in for ENOVIA: symbolic names and admin properties of the in-memory server's schema.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {
    /** The name behind a symbolic name: the text after its first "_". */
    public static String getSchemaProperty(Context context, String symbolicName) {
        // Returns the text after the first "_" with no lookup, and a name without "_" comes back
        // whole; ENOVIA instead resolves symbolic names registered in the schema.
        return symbolicName.substring(symbolicName.indexOf('_') + 1);
    }

    /** A property set on an admin object (today: a policy, by add policy ... property P value V), else "". */
    public static String getAdminProperty(Context context, String adminType, String adminName, String property) throws FrameworkException {
        return context.getServer().policies.getOrDefault(adminName, java.util.Map.of()).getOrDefault(property, "");
    }
}
