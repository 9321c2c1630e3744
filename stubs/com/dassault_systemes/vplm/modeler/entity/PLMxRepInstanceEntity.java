// Stand-in for the VPLM modeler of ENOVIA: a representation instance entity (a connection from a
// reference to its representation).
package com.dassault_systemes.vplm.modeler.entity;

import matrix.db.Context;
import matrix.db.Item;

public class PLMxRepInstanceEntity extends PLMxEntityDef {
    public PLMxRepInstanceEntity(Context context, Item item) {
        super(context, item);
    }

    /** The PLM id of the representation this instance points at. */
    public String getRepPLMIdentifier() {
        return plmId(item.to);
    }
}
