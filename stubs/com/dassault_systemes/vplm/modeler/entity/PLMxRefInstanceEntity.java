// Stand-in for the VPLM modeler of ENOVIA: a reference instance entity (a VPM instance connection).
package com.dassault_systemes.vplm.modeler.entity;

import matrix.db.Context;
import matrix.db.Item;

public class PLMxRefInstanceEntity extends PLMxEntityDef {
    public PLMxRefInstanceEntity(Context context, Item item) {
        super(context, item);
    }
}
