// Stand-in for the VPLM modeler of ENOVIA: a reference entity (a VPM reference object).
package com.dassault_systemes.vplm.modeler.entity;

import java.util.List;

import matrix.db.Context;
import matrix.db.Item;

public class PLMxReferenceEntity extends PLMxEntityDef {
    public PLMxReferenceEntity(Context context, Item item) {
        super(context, item);
    }

    /** The representation instances: connections kind of PLMCoreRepInstance from this reference. */
    public PLMxRepInstanceEntity[] getRepInstances() {
        List<Item> connections = context.getServer().connections(item, true, "PLMCoreRepInstance");
        PLMxRepInstanceEntity[] result = new PLMxRepInstanceEntity[connections.size()];
        for (int k = 0; k < result.length; k++) result[k] = new PLMxRepInstanceEntity(context, connections.get(k));
        return result;
    }
}
