// Stand-in for the VPLM Integration framework of ENOVIA: a connection of the in-memory server.
// Backside is its from end, foreside its to end; its outgoing connections are the rel-to-rel
// connections that start at it.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;
import matrix.db.Item;
import matrix.db.Select;

public class VPLMBusConnection extends VPLMBusEntity {

    public VPLMBusConnection(Context context, String id) throws VPLMIntegException {
        super(context, id);
    }

    public VPLMBusConnection(Context context, PLMxEntityDef entity) throws VPLMIntegException {
        super(context, entity.getItem());
    }

    public VPLMBusConnection(Context context, Item item) {
        super(context, item);
    }

    /** Connections matching where, of a type kind of type when given. */
    public static Set<VPLMBusConnection> findConnections(Context context, String type, String where, Object selects) throws VPLMIntegException {
        Set<VPLMBusConnection> result = new LinkedHashSet<>();
        for (Item c : context.getServer().items) {
            if (c.isConnection && (type == null || context.getServer().isKindOf(c.type, type)) && Select.matches(context.getServer(), context, c, where)) {
                result.add(new VPLMBusConnection(context, c));
            }
        }
        return result;
    }

    /** The connection's item; an id that names no connection has no ends. */
    private Item self() throws VPLMIntegException {
        if (item == null || !item.isConnection) throw new VPLMIntegException("no such connection: " + givenId);
        return item;
    }

    public VPLMBusObject getBacksideObject() throws VPLMIntegException {
        return self().from.isConnection ? null : new VPLMBusObject(context, item.from);
    }

    public VPLMBusObject getForesideObject() throws VPLMIntegException {
        return self().to.isConnection ? null : new VPLMBusObject(context, item.to);
    }

    public VPLMBusConnection getBacksideConnection() throws VPLMIntegException {
        return self().from.isConnection ? new VPLMBusConnection(context, item.from) : null;
    }

    public VPLMBusConnection getForesideConnection() throws VPLMIntegException {
        return self().to.isConnection ? new VPLMBusConnection(context, item.to) : null;
    }

    /** Connections at the end of outgoing rel-to-rel connections (kind of rel), with the rel-to-rel connection. */
    public Map<VPLMBusConnection, VPLMBusConnection> getOutgoingRelatedConnections(String rel, String relWhere, String type, String where) throws VPLMIntegException {
        Map<VPLMBusConnection, VPLMBusConnection> result = new LinkedHashMap<>();
        for (VPLMBusConnection c : getOutgoingConnections(rel, relWhere)) {
            if (c.item.to.isConnection && Select.matches(server(), context, c.item.to, where)) result.put(new VPLMBusConnection(context, c.item.to), c);
        }
        return result;
    }

    /** Adds a connection of type rel from this connection to target (an object or a connection). */
    public VPLMBusConnection addOutgoingRelatedEntity(String rel, VPLMBusEntity target, Map<String, String> attributes, Set<String> interfaces) throws VPLMIntegException {
        Item c = server().connect(rel, existing(), target.existing());
        if (attributes != null) c.attributes.putAll(attributes);
        if (interfaces != null) c.interfaces.addAll(interfaces);
        return new VPLMBusConnection(context, c);
    }
}
