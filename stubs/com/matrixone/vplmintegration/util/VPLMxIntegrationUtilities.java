// Stand-in for the VPLM Integration framework of ENOVIA: mapping lookups, marks for the next
// synchronization, attribute mapping checks and rel-to-rel creation.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegrationitf.itf.IVPLMModelerAbstraction;

import matrix.db.Context;
import matrix.db.Item;

public class VPLMxIntegrationUtilities {
    public static final String MARKED_FOR_UPDATE = "VPLMInteg-MarkedForUpdate";
    public static final String PROJECTION = "VPLMInteg-VPLMProjection";

    /** The first object at the other end of the object's mapping relationship (outgoing first, then ingoing), else null. */
    public static VPLMBusObject getMappedObjectBO(Context context, VPLMBusObject object) throws VPLMIntegException {
        if (object == null || !object.exists()) return null;
        String rel = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm").getMappingRelationForBus(context, object.getBasicTypeName());
        if (rel == null) return null;
        for (VPLMBusObject o : object.getOutgoingRelatedObjects(rel, null, null, null).keySet()) return o;
        for (VPLMBusObject o : object.getIngoingRelatedObjects(rel, null, null, null).keySet()) return o;
        return null;
    }

    /** The EBOM connection whose projection points at the VPM instance, else null. */
    public static VPLMBusConnection getMappedConnectionObj(Context context, VPLMBusConnection vpmInstance) throws VPLMIntegException {
        for (VPLMBusConnection projection : vpmInstance.getIngoingConnections(PROJECTION, null)) {
            VPLMBusConnection ebom = projection.getBacksideConnection();
            if (ebom != null) return ebom;
        }
        return null;
    }

    /** Marks the connection for the next synchronization. */
    public static void markForUpdateDuringSync(Context context, VPLMBusConnection connection) throws VPLMIntegException {
        connection.setAttributeValue(MARKED_FOR_UPDATE, "TRUE");
    }

    /** Marks the object's ingoing connections for the next synchronization. */
    public static void manageChangeStatus(Context context, PLMCoreModelerSession session, VPLMIntegParamObject param, VPLMBusObject object) throws VPLMIntegException {
        for (VPLMBusConnection c : object.getIngoingConnections(null, null)) markForUpdateDuringSync(context, c);
    }

    public static void manageCommitSession(Context context, PLMCoreModelerSession session) {
        session.flushSession();
    }

    /** Adds the rel-to-rel connection as the super user. */
    public static VPLMBusConnection addRelToRelasSuperUser(Context context, String rel, VPLMBusConnection from, VPLMBusConnection to) throws VPLMIntegException {
        VPLMIntegSessionUtils.pushContextSuperUser(context);
        try {
            return from.addOutgoingRelatedEntity(rel, to, null, null);
        } finally {
            VPLMIntegSessionUtils.popContext(context);
        }
    }

    public static boolean isMappedTypeAttributeModified(Context context, VPLMBusObject part, VPLMBusObject vpmRef, String attribute) {
        return VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm").isMappedTypeAttribute(attribute);
    }

    /** vpmRef has an attribute whose name ends in "." + attribute. */
    public static boolean isMappedExtensionAttributeModified(Context context, VPLMBusObject part, VPLMBusObject vpmRef, String attribute) {
        for (String name : vpmRef.getItem().attributes.keySet()) {
            if (name.endsWith("." + attribute)) return true;
        }
        return false;
    }

    /** A mapped attribute of a VPM-controlled connection, on ModifyAttribute. */
    public static boolean isMappedRelAttributeModified(Context context, VPLMIntegParamObject param, VPLMBusConnection rel, String event, String attribute) throws VPLMIntegException {
        return "ModifyAttribute".equalsIgnoreCase(event) && param.isMappedRelAttribute(attribute) && VPMUtil.isVPMControlledConnection(context, param, rel);
    }

    /** A mapped attribute, on ModifyAttribute, of a connection whose type is mapped on that side. */
    public static boolean isMappedRelAttributeModified(Context context, VPLMIntegParamObject param, VPLMBusConnection rel, String event, String attribute, boolean matrixSide) throws VPLMIntegException {
        return "ModifyAttribute".equalsIgnoreCase(event) && param.isMappedRelAttribute(attribute) && param.getMappingRelationForRel(context, rel.getBasicTypeName(), matrixSide) != null;
    }

    /** replaceReference: a new connection of the instance's type from its from-object to the new reference; the instance is deleted. */
    public static IVPLMModelerAbstraction getModelerAbstraction(Context context, String type) {
        return (session, instance, newRef) -> {
            Item old = instance.getItem();
            Item created = context.getServer().connect(old.type, old.from, newRef.getItem());
            created.attributes.putAll(old.attributes);
            context.getServer().delete(old);
            return new PLMxRefInstanceEntity(context, created);
        };
    }
}
