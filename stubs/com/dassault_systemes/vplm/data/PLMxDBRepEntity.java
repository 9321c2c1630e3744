// Stand-in for the VPLM modeler of ENOVIA: a representation reference entity.
package com.dassault_systemes.vplm.data;

import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;

import matrix.db.Context;
import matrix.db.Item;

public class PLMxDBRepEntity extends PLMxEntityDef {
    public PLMxDBRepEntity(Context context, Item item) {
        super(context, item);
    }
}
