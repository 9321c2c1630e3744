// Stand-in for the VPLM modeler of ENOVIA: a semantic relation of a reference: a connection that
// carries a "Role" attribute; its path is the entity at the other end.
package com.dassault_systemes.vplm.modeler.entity;

import matrix.db.Context;
import matrix.db.Item;

public class PLMxSemanticRelation extends PLMxEntityDef {
    public PLMxSemanticRelation(Context context, Item item) {
        super(context, item);
    }

    public String getRole() {
        return item.attributes.get("Role");
    }

    public PLMxEntityDef[] getPath() {
        return new PLMxEntityDef[] { PLMxEntityDef.of(context, item.to) };
    }
}
