// Stand-in for the VPLM modeler of ENOVIA: an entity of the PLM modeler, wrapping one object or
// connection of the in-memory server by its PLM id PLMIDv2(<physicalid>,<type>).
package com.dassault_systemes.vplm.modeler.entity;

import java.util.Hashtable;
import java.util.Map;

import com.dassault_systemes.vplm.data.PLMxDBRepEntity;

import matrix.db.Context;
import matrix.db.Item;

public class PLMxEntityDef {
    protected final Context context;
    protected final Item item;

    public PLMxEntityDef(Context context, Item item) {
        this.context = context;
        this.item = item;
    }

    /** The entity of the right kind for item: reference, representation, reference or representation instance. */
    public static PLMxEntityDef of(Context context, Item item) {
        if (item == null) return null;
        if (item.isConnection) {
            return context.getServer().isKindOf(item.type, "PLMCoreRepInstance") ? new PLMxRepInstanceEntity(context, item) : new PLMxRefInstanceEntity(context, item);
        }
        return context.getServer().isKindOf(item.type, "PLMCoreRepReference,VPMRepReference") ? new PLMxDBRepEntity(context, item) : new PLMxReferenceEntity(context, item);
    }

    public static String plmId(Item item) {
        return item == null ? "" : "PLMIDv2(" + item.physicalid + "," + item.type + ")";
    }

    public Item getItem() {
        return item;
    }

    public String getPLMIdentifier() {
        return plmId(item);
    }

    /** Attributes by the name after the last "." plus V_Name. */
    public Map<String, Object> getAttributes() {
        Map<String, Object> attributes = new Hashtable<>();
        for (Map.Entry<String, String> e : item.attributes.entrySet()) {
            attributes.put(e.getKey().substring(e.getKey().lastIndexOf('.') + 1), e.getValue());
        }
        attributes.put("V_Name", item.isConnection ? item.id : item.name);
        return attributes;
    }

    public boolean isVPLMControlled() {
        return Boolean.parseBoolean(item.attributes.get("PLMReference.V_isVPLMControlled"));
    }
}
