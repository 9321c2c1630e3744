// Stand-in for the VPLM Integration framework of ENOVIA: the integration's utility modeler on the
// in-memory server (delete, instance check, semantic relations, change flag, user facts).
package com.matrixone.vplmintegration.modeler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.dassault_systemes.i3dx.lwc.LWCEvent;
import com.dassault_systemes.i3dx.lwc.LWCServices;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;
import com.dassault_systemes.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxSemanticRelation;
import com.matrixone.vplmintegration.util.VPMUtil;

import matrix.db.Context;
import matrix.db.Item;

public class PLMxIntegUtilityModeler {
    private final PLMCoreModelerSession session;

    /** The semantic relations of one reference. */
    public static class SemanticConnections {
        private final PLMxSemanticRelation[] relations;

        SemanticConnections(PLMxSemanticRelation[] relations) {
            this.relations = relations;
        }

        public PLMxSemanticRelation[] getRelations() {
            return relations;
        }
    }

    public PLMxIntegUtilityModeler(PLMCoreModelerSession session) {
        this.session = session;
    }

    /** Removes the entity (an object with its connections). */
    public void delete(Context context, PLMxEntityDef entity, Hashtable<String, ?> parameters, Object options) {
        context.getServer().delete(entity.getItem());
    }

    public boolean isPLMInstanceType(Context context, String plmId) {
        Item item = context.getServer().find(VPMUtil.getPhysicalIdFromPLMID(plmId));
        return item != null && item.isConnection && context.getServer().isKindOf(item.type, "PLMCoreInstance");
    }

    /** The reference's outgoing connections that carry a Role attribute. */
    public SemanticConnections[] getConnections(PLMxReferenceEntity reference) {
        Context context = session.getContext();
        List<PLMxSemanticRelation> relations = new ArrayList<>();
        for (Item c : context.getServer().connections(reference.getItem(), true, null)) {
            if (c.attributes.containsKey("Role")) relations.add(new PLMxSemanticRelation(context, c));
        }
        return new SemanticConnections[] { new SemanticConnections(relations.toArray(new PLMxSemanticRelation[0])) };
    }

    /** Sets the "Change Controlled" attribute of the entity named by its PLM id. */
    public static void alterChangeControlledFlag(Context context, String plmId, boolean changeControlled) {
        Item item = context.getServer().find(VPMUtil.getPhysicalIdFromPLMID(plmId));
        if (item != null) item.attributes.put("Change Controlled", changeControlled ? "TRUE" : "FALSE");
    }

    /** Adds the pair (old instance, new instance) whose user facts are to be carried over. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void addUserFactsToListForReconciliation(PLMxRefInstanceEntity oldInstance, PLMxRefInstanceEntity newInstance, List list) {
        list.add(new PLMxRefInstanceEntity[] { oldInstance, newInstance });
    }

    /** Logs each pair back as a "Reconciliation" LWC event. */
    @SuppressWarnings("rawtypes")
    public static void handleReconciliationServices(Context context, List pairs) {
        List<LWCEvent> events = new ArrayList<>();
        for (Object o : pairs) {
            PLMxRefInstanceEntity[] pair = (PLMxRefInstanceEntity[]) o;
            Item from = pair[0].getItem();
            Item to = pair[1].getItem();
            LWCEvent event = new LWCEvent(to.physicalid, to.logicalid, to.majorid, to.type, true, "Reconciliation", "user facts carried over");
            event.setDerivedFrom(from.physicalid, from.logicalid, from.majorid, from.type);
            events.add(event);
        }
        LWCServices.logEvents(context, events);
    }
}
