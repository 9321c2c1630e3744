// Stand-in for the VPLM Integration framework of ENOVIA: the resolved VPM structure of an object.
// generate creates a VPMReference named after the object, joined from it by "VPLMInteg-ResolvedVPLM";
// delete removes what the object reaches by that relationship.
package com.dassault_systemes.vplmintegration.resolvedebom;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.Context;
import matrix.db.Item;

public class VPLMIntegResolvedVPLMFactory {
    public static final String RESOLVED = "VPLMInteg-ResolvedVPLM";

    public void initialize(PLMCoreModelerSession session) {
    }

    public String generateResolvedProductStructure(Context context, VPLMBusObject object) throws VPLMIntegException {
        if (!object.exists()) throw new VPLMIntegException("no such object to resolve");
        Item root = context.getServer().createObject(IRPCNaming.TYPE_VPMREFERENCE, object.getSelectableValue("name"), object.getSelectableValue("revision"), context.getVault(), context.getUser());
        context.getServer().connect(RESOLVED, object.getItem(), root);
        return root.id;
    }

    public boolean deleteResolvedProductStructure(Context context, VPLMBusObject object) throws VPLMIntegException {
        if (!object.exists()) throw new VPLMIntegException("no such object whose resolved structure to delete");
        for (VPLMBusConnection c : object.getOutgoingConnections(RESOLVED, null)) c.getForesideObject().delete();
        return true;
    }
}
