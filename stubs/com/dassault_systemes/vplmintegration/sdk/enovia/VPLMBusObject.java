// Stand-in for the VPLM Integration framework of ENOVIA: a business object of the in-memory server.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;
import matrix.db.Item;
import matrix.db.Select;

public class VPLMBusObject extends VPLMBusEntity {

    public VPLMBusObject(Context context, String id) throws VPLMIntegException {
        super(context, id);
    }

    public VPLMBusObject(Context context, PLMxEntityDef entity) throws VPLMIntegException {
        super(context, entity.getItem());
    }

    public VPLMBusObject(Context context, Item item) {
        super(context, item);
    }

    public static Map<String, VPLMBusObject> findObjects(Context context, List<String> ids) throws VPLMIntegException {
        Map<String, VPLMBusObject> result = new LinkedHashMap<>();
        for (String id : ids) {
            VPLMBusObject o = new VPLMBusObject(context, id);
            if (o.exists()) result.put(id, o);
        }
        return result;
    }

    public VPLMBusObject getRevisionNextObject() throws VPLMIntegException {
        int k = item.revisions.indexOf(item);
        return k + 1 < item.revisions.size() ? new VPLMBusObject(context, item.revisions.get(k + 1)) : null;
    }

    /** Objects (of a type kind of type, matching objWhere) at the end of outgoing connections (kind of rel, matching relWhere), with their connection. */
    public Map<VPLMBusObject, VPLMBusConnection> getOutgoingRelatedObjects(String rel, String relWhere, String type, String objWhere) throws VPLMIntegException {
        return related(true, rel, relWhere, type, objWhere);
    }

    public Map<VPLMBusObject, VPLMBusConnection> getIngoingRelatedObjects(String rel, String relWhere, String type, String objWhere) throws VPLMIntegException {
        return related(false, rel, relWhere, type, objWhere);
    }

    private Map<VPLMBusObject, VPLMBusConnection> related(boolean outgoing, String rel, String relWhere, String type, String objWhere) throws VPLMIntegException {
        Map<VPLMBusObject, VPLMBusConnection> result = new LinkedHashMap<>();
        for (VPLMBusConnection c : outgoing ? getOutgoingConnections(rel, relWhere) : getIngoingConnections(rel, relWhere)) {
            Item other = outgoing ? c.item.to : c.item.from;
            if (other.isConnection || (type != null && !server().isKindOf(other.type, type))) continue;
            if (Select.matches(server(), context, other, objWhere)) result.put(new VPLMBusObject(context, other), c);
        }
        return result;
    }

    public void setBasicOwnerName(String owner) throws VPLMIntegException {
        existing().owner = owner;
    }

    public void setBasicOrganizationName(String organization) throws VPLMIntegException {
        existing().organization = organization;
    }

    public void setBasicProjectName(String project) throws VPLMIntegException {
        existing().project = project;
    }
}
