// Stand-in for the VPLM Integration framework of ENOVIA: the relationship synchronization adapter.
package com.dassault_systemes.vplmintegration.adapter.relationship;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;

import matrix.db.Context;

public class VPLMIntegRelationshipSyncAdapter {
    /** The number of connections of the instance's type from its from-object to child (at least 1). */
    public static int getPhantomMultiplier(Context context, VPLMIntegParamObject param, VPLMBusObject parentRef, VPLMBusConnection instance, VPLMBusObject child) throws VPLMIntegException {
        int count = 0;
        for (VPLMBusConnection c : instance.getBacksideObject().getOutgoingConnections(instance.getBasicTypeName(), null)) {
            if (child.equals(c.getForesideObject())) count++;
        }
        return Math.max(count, 1);
    }
}
