// Stand-in for the VPLM Integration framework of ENOVIA: the synchronization parameters (the
// "VPLMInteg-SynchParameters" object), held as a small table. A type matches its row by kind.
package com.matrixone.vplmintegration.util;

import java.util.Arrays;
import java.util.List;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class VPLMIntegParamObject {
    /** Matrix type, VPM type, mapping relationship, Matrix navigation, VPM navigation. */
    private static String[][] busTable;
    /** Matrix relationship, VPM relationship, mapping relationship (rel-to-rel). */
    private static String[][] relTable;
    private static List<String> typeAttributes;
    private static List<String> relAttributes;

    static {
        updateParamObjectTable(null);
    }

    private final Context context;

    private VPLMIntegParamObject(Context context) {
        this.context = context;
    }

    /**
     * The name and vault are ignored here, and every call returns a new wrapper over the same
     * static table, unlike the real framework, which reads the named parameters object from that
     * vault.
     */
    public static VPLMIntegParamObject getInstance(Context context, String name, String vault) {
        return new VPLMIntegParamObject(context);
    }

    /** Reloads the table. */
    public static boolean updateParamObjectTable(Context context) {
        // The context is ignored and the same fixed one-row tables are rebuilt each time, whereas
        // the real call reloads the parameters from the database object.
        busTable = new String[][] { { "Part", "VPMReference", "Part Specification", "EBOM", "VPMInstance" } };
        relTable = new String[][] { { "EBOM", "VPMInstance", "VPLMInteg-VPLMProjection" } };
        typeAttributes = Arrays.asList("$$Name$$", "$$Description$$");
        relAttributes = Arrays.asList("Find Number", "Reference Designator");
        return true;
    }

    private String[] busRow(String type) {
        for (String[] row : busTable) {
            if (context.getServer().isKindOf(type, row[0]) || context.getServer().isKindOf(type, row[1])) return row;
        }
        return null;
    }

    private boolean isMatrixSide(String type, String[] row) {
        return context.getServer().isKindOf(type, row[0]);
    }

    public String getMappingRelationForBus(Context context, String type) {
        String[] row = busRow(type);
        return row == null ? null : row[2];
    }

    /** The other side's type (toVPM: Matrix type to VPM type), or null when unmapped. */
    public String getMappedTypeForBus(Context context, String type, boolean toVPM, VPLMBusObject object, Object options) {
        String[] row = busRow(type);
        if (row == null || isMatrixSide(type, row) != toVPM) return null;
        return toVPM ? row[1] : row[0];
    }

    public String getNavigationRelation(Context context, String type) {
        String[] row = busRow(type);
        if (row == null) return null;
        return isMatrixSide(type, row) ? row[3] : row[4];
    }

    public String getMappingRelationForRel(Context context, String rel, boolean isMatrixSide) {
        for (String[] row : relTable) {
            if (this.context.getServer().isKindOf(rel, isMatrixSide ? row[0] : row[1])) return row[2];
        }
        return null;
    }

    public boolean isMappingRelation(String rel) {
        for (String[] row : busTable) {
            if (row[2].equals(rel)) return true;
        }
        for (String[] row : relTable) {
            if (row[2].equals(rel)) return true;
        }
        return false;
    }

    public boolean isMappedTypeAttribute(String attribute) {
        return typeAttributes.contains(attribute);
    }

    public boolean isMappedRelAttribute(String attribute) {
        return relAttributes.contains(attribute);
    }
}
