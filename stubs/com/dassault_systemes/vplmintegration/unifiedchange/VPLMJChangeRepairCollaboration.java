// Stand-in for the VPLM Integration framework of ENOVIA: replays the collaboration for the unified
// change migration by marking the mapping connections of each object for the next synchronization.
package com.dassault_systemes.vplmintegration.unifiedchange;

import java.util.ArrayList;
import java.util.List;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;

import matrix.db.Context;
import matrix.db.Item;

public class VPLMJChangeRepairCollaboration {
    /** For each id (comma separated; "true" = every Part) marks its mapping connections; false when an id is unknown. */
    public static boolean collaborationForUnifiedChangeMigration(Context context, String ids) {
        try {
            List<VPLMBusObject> objects = new ArrayList<>();
            if ("true".equalsIgnoreCase(ids)) {
                for (Item i : context.getServer().items) {
                    if (!i.isConnection && context.getServer().isKindOf(i.type, DomainConstants.TYPE_PART)) objects.add(new VPLMBusObject(context, i));
                }
            } else {
                for (String id : ids.split(",")) {
                    VPLMBusObject o = new VPLMBusObject(context, id.trim());
                    if (!o.exists()) return false;
                    objects.add(o);
                }
            }
            VPLMIntegParamObject param = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
            for (VPLMBusObject o : objects) {
                String rel = param.getMappingRelationForBus(context, o.getBasicTypeName());
                if (rel == null) continue;
                for (VPLMBusConnection c : o.getOutgoingConnections(rel, null)) VPLMxIntegrationUtilities.markForUpdateDuringSync(context, c);
                for (VPLMBusConnection c : o.getIngoingConnections(rel, null)) VPLMxIntegrationUtilities.markForUpdateDuringSync(context, c);
            }
            return true;
        } catch (VPLMIntegException e) {
            return false;
        }
    }
}
