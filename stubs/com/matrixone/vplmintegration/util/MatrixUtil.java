// Stand-in for the VPLM Integration framework of ENOVIA: helpers on the Matrix (EBOM) side.
package com.matrixone.vplmintegration.util;

import java.util.List;
import java.util.function.Predicate;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;

import matrix.db.Context;

public class MatrixUtil {

    public static class ENOEntityFilters {
        /** Accepts objects kind of type (or of exactly type when kindOf is false). */
        public static Predicate<VPLMBusObject> isKindOfTypes(String type, boolean kindOf) {
            return o -> {
                try {
                    return kindOf ? o.matchWithTypes(type) : o.getBasicTypeName().equals(type);
                } catch (VPLMIntegException e) {
                    return false;
                }
            };
        }
    }

    /** The part's type is mapped and its isVPMVisible is TRUE. */
    public static boolean isPartTriggerNeedToBeExecuted(Context context, VPLMBusObject part, VPLMIntegParamObject param) throws VPLMIntegException {
        if (part == null || !part.exists()) return false;
        VPLMIntegParamObject p = param != null ? param : VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
        return p.getMappingRelationForBus(context, part.getBasicTypeName()) != null && isENOEntityVisibleInVPM(part);
    }

    /** The EBOM's isVPMVisible is TRUE and the part's trigger is needed. */
    public static boolean isEBOMTriggerNeedToBeExecuted(Context context, VPLMBusConnection rel, VPLMBusObject part) throws VPLMIntegException {
        return rel != null && rel.exists() && "TRUE".equalsIgnoreCase(rel.getAttributeValue("isVPMVisible")) && isPartTriggerNeedToBeExecuted(context, part, null);
    }

    public static boolean isENOEntityVisibleInVPM(VPLMBusObject part) throws VPLMIntegException {
        return "TRUE".equalsIgnoreCase(part.getAttributeValue("isVPMVisible"));
    }

    /** The from-object of an ingoing "Derived" connection, else null. */
    public static VPLMBusObject getCloneOriginalObject(VPLMBusObject object) throws VPLMIntegException {
        for (VPLMBusObject original : object.getIngoingRelatedObjects("Derived", null, null, null).keySet()) return original;
        return null;
    }

    /** Walking list from its end down to index 1, the first object connected to vpmRef by rel, else null. */
    public static VPLMBusObject findFarthestDuplicate(Context context, List<VPLMBusObject> list, VPLMBusObject vpmRef, String rel) throws VPLMIntegException {
        for (int k = list.size() - 1; k >= 1; k--) {
            if (list.get(k).getOutgoingRelatedObjects(rel, null, null, null).containsKey(vpmRef)) return list.get(k);
        }
        return null;
    }

    /** 1 when the product (vpmRef, else the part's mapped object) is reserved by another user, else 0. */
    public static int getMappedProductAccessStatus(Context context, VPLMBusObject part, VPLMBusObject vpmRef, VPLMIntegParamObject param) throws VPLMIntegException {
        VPLMBusObject product = vpmRef != null ? vpmRef : VPLMxIntegrationUtilities.getMappedObjectBO(context, part);
        return product != null && product.getSelectableValue("current.access[modify]").equals("FALSE") ? 1 : 0;
    }

    /** The first "Part Specification" child kind of CAD Model, else null. */
    public static VPLMBusObject getConnectedDECObject(Context context, VPLMBusObject part) throws VPLMIntegException {
        for (VPLMBusObject o : part.getOutgoingRelatedObjects(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null, DomainConstants.TYPE_CAD_MODEL, null).keySet()) return o;
        return null;
    }
}
