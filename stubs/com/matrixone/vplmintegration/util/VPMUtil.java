// Stand-in for the VPLM Integration framework of ENOVIA: helpers on the VPM side.
package com.matrixone.vplmintegration.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.dassault_systemes.vplmintegration.util.session.VPLMIntegCollaborationSession;
import com.matrixone.vplmintegrationitf.factory.ECCSyncAbstractionFactory;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import matrix.db.Context;
import matrix.db.Item;

public class VPMUtil {

    /** PUEECOSync is on and the part is configured (policy "Configured Part"). */
    public static boolean isPartConfiguredWithPUEECOSyncEnv(Context context, VPLMBusObject part) throws VPLMIntegException {
        return part != null && part.exists() && VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context)
                && ECCSyncAbstractionFactory.getECCSyncAbstraction().isConfigured(context, part);
    }

    /** The VPM reference (the object itself or its mapped object) has V_isVPLMControlled TRUE. */
    public static boolean isVPMControlledObject(Context context, VPLMBusObject object) throws VPLMIntegException {
        if (object == null || !object.exists()) return false;
        VPLMBusObject ref = object.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE) ? object : VPLMxIntegrationUtilities.getMappedObjectBO(context, object);
        return ref != null && "TRUE".equalsIgnoreCase(ref.getAttributeValue(IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED));
    }

    /** The EBOM's from part is VPM controlled and the EBOM has an outgoing mapping rel-to-rel. */
    public static boolean isVPMControlledConnection(Context context, VPLMIntegParamObject param, VPLMBusConnection ebom) throws VPLMIntegException {
        if (ebom == null || !ebom.exists() || !isVPMControlledObject(context, ebom.getBacksideObject())) return false;
        String mapping = param.getMappingRelationForRel(context, ebom.getBasicTypeName(), true);
        return mapping != null && !ebom.getOutgoingConnections(mapping, null).isEmpty();
    }

    public static boolean isVPMEntityVisibleInBOM(VPLMBusObject ref) throws VPLMIntegException {
        return "TRUE".equalsIgnoreCase(ref.getAttributeValue("SynchroEBOMExt.V_InEBOMUser"));
    }

    public static boolean isProductReleased(VPLMBusObject ref) throws VPLMIntegException {
        return "RELEASED".equalsIgnoreCase(ref.getSelectableValue("current"));
    }

    /** The physical id inside a PLM id PLMIDv2(<physicalid>,<type>). */
    public static String getPhysicalIdFromPLMID(String plmId) {
        return plmId.substring(8, 40);
    }

    /** The entities of the given PLM ids, keyed by PLM id; unknown ids are left out. */
    public static Map<String, PLMxEntityDef> loadVPLMEntities(PLMCoreModelerSession session, Collection<String> plmIds) {
        Map<String, PLMxEntityDef> result = new LinkedHashMap<>();
        for (String plmId : plmIds) {
            Item item = session.getContext().getServer().find(getPhysicalIdFromPLMID(plmId));
            if (item != null) result.put(plmId, PLMxEntityDef.of(session.getContext(), item));
        }
        return result;
    }

    public static PLMxReferenceEntity loadVPMInstancesOfReference(Context context, PLMCoreModelerSession session, PLMxReferenceEntity ref, boolean withRepInstances) {
        return ref;
    }

    /** Revises the reference; the entry's key is the new revision, its value the revised one. */
    public static List<Map.Entry<VPLMBusObject, VPLMBusObject>> createVPMReferenceRevision(VPLMIntegCollaborationSession session, VPLMBusObject ref, Object options, Hashtable<String, Object> parameters, boolean check) throws VPLMIntegException {
        Context context = session.getContext();
        Item revision = context.getServer().revise(ref.existing(), null);
        return List.of(new AbstractMap.SimpleEntry<>(new VPLMBusObject(context, revision), ref));
    }

    /** Hands control to VPM: V_isVPLMControlled TRUE. */
    public static void transferControlToVPM(VPLMIntegCollaborationSession session, VPLMBusObject ref) throws VPLMIntegException {
        ref.setAttributeValue(IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED, "TRUE");
    }
}
