// Stand-in for the VPLM Integration framework of ENOVIA: what business objects and connections of
// the SDK share. Each wraps one item of the context's in-memory server (null when the id is unknown:
// reading its attributes or writing on it then throws a VPLMIntegException naming the id).
package com.dassault_systemes.vplmintegration.sdk.enovia;

import java.util.LinkedHashSet;
import java.util.Set;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;
import matrix.db.Item;
import matrix.db.Select;
import matrix.db.Server;

public abstract class VPLMBusEntity {
    protected final Context context;
    protected final Item item;
    protected final String givenId;

    protected VPLMBusEntity(Context context, Item item) {
        this(context, item, item == null ? null : item.id);
    }

    protected VPLMBusEntity(Context context, String id) {
        this(context, context.getServer().find(id), id);
    }

    private VPLMBusEntity(Context context, Item item, String givenId) {
        this.context = context;
        this.item = item;
        this.givenId = givenId;
    }

    /** The wrapped item; an id that names nothing has none to read or write. */
    public Item existing() throws VPLMIntegException {
        if (item == null) throw new VPLMIntegException("no such object or connection: " + givenId);
        return item;
    }

    protected Server server() {
        return context.getServer();
    }

    public Item getItem() {
        return item;
    }

    public boolean exists() throws VPLMIntegException {
        return item != null && server().items.contains(item);
    }

    public boolean matchWith(String where) throws VPLMIntegException {
        return item != null && Select.matches(server(), context, item, where);
    }

    public boolean matchWithTypes(String types) throws VPLMIntegException {
        return item != null && server().isKindOf(item.type, types);
    }

    public boolean matchWithInterfaces(String interfaceName) throws VPLMIntegException {
        return item != null && item.interfaces.contains(interfaceName);
    }

    public String getSelectableValue(String select) throws VPLMIntegException {
        return item == null ? "" : Select.first(server(), context, item, select);
    }

    /** The attribute's value, or null when the item has no such attribute. */
    public String getAttributeValue(String attribute) throws VPLMIntegException {
        return existing().attributes.get(attribute);
    }

    public void setAttributeValue(String attribute, String value) throws VPLMIntegException {
        existing().attributes.put(attribute, value);
    }

    public String getBasicTypeName() throws VPLMIntegException {
        return item == null ? "" : item.type;
    }

    public String getIdForADK() throws VPLMIntegException {
        return item == null ? "" : item.id;
    }

    public String getIdPhysical() throws VPLMIntegException {
        return item == null ? "" : item.physicalid;
    }

    public String getIdForVPM(PLMCoreModelerSession session) throws VPLMIntegException {
        return PLMxEntityDef.plmId(item);
    }

    public PLMxEntityDef getHandlerForVPM(PLMCoreModelerSession session) throws VPLMIntegException {
        return PLMxEntityDef.of(context, item);
    }

    public void setBasicReserveValue(boolean reserve, String user, String comment) throws VPLMIntegException {
        existing().reserved = reserve;
        item.reservedby = reserve && user != null ? user : "";
        item.reservedcomment = reserve && comment != null ? comment : "";
    }

    public void delete() throws VPLMIntegException {
        server().delete(existing());
    }

    /** Connections (of a type kind of rel, matching where) that start at this item. */
    public Set<VPLMBusConnection> getOutgoingConnections(String rel, String where) throws VPLMIntegException {
        return connections(true, rel, where);
    }

    /** Connections (of a type kind of rel, matching where) that end at this item. */
    public Set<VPLMBusConnection> getIngoingConnections(String rel, String where) throws VPLMIntegException {
        return connections(false, rel, where);
    }

    private Set<VPLMBusConnection> connections(boolean outgoing, String rel, String where) {
        Set<VPLMBusConnection> result = new LinkedHashSet<>();
        if (item == null) return result;
        for (Item c : server().connections(item, outgoing, rel)) {
            if (Select.matches(server(), context, c, where)) result.add(new VPLMBusConnection(context, c));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VPLMBusEntity && o.getClass() == getClass() && ((VPLMBusEntity) o).item == item;
    }

    @Override
    public int hashCode() {
        return item == null ? 0 : item.id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(item);
    }
}
