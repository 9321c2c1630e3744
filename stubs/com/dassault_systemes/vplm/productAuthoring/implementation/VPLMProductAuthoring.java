// Stand-in for the VPLM modeler of ENOVIA: the product authoring modeler's expand. A node for the
// reference, children per connection kind of PLMCoreInstance. The filters are handed their
// toPLMQLFormat and otherwise not applied: the stand-in holds no configuration.
package com.dassault_systemes.vplm.productAuthoring.implementation;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import com.dassault_systemes.vplm.data.interfaces.IPLMExpandFilter;
import com.dassault_systemes.vplm.data.interfaces.IPLMxExpandNode;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;
import com.dassault_systemes.vplm.modeler.exception.PLMxModelerException;
import com.dassault_systemes.vplm.modeler.interfaces.IPLMCoreExpand;

import matrix.db.Item;
import matrix.db.Server;

public class VPLMProductAuthoring implements IPLMCoreExpand {
    private final PLMCoreModelerSession session;

    public VPLMProductAuthoring(PLMCoreModelerSession session) {
        this.session = session;
    }

    private class Node implements IPLMxExpandNode {
        private final Item reference;
        private final Item instance;
        private final int depth;

        Node(Item reference, Item instance, int depth) {
            this.reference = reference;
            this.instance = instance;
            this.depth = depth;
        }

        public Enumeration<IPLMxExpandNode> getChildren() {
            Vector<IPLMxExpandNode> children = new Vector<>();
            if (depth == 0) return children.elements();
            for (Item c : server().connections(reference, true, "PLMCoreInstance")) children.add(new Node(c.to, c, depth - 1));
            return children.elements();
        }

        public String getInstPLMID() {
            return instance == null ? "" : PLMxEntityDef.plmId(instance);
        }

        public Object getRefAttributeValue(String attribute) {
            return reference.attributes.get(attribute);
        }
    }

    private Server server() {
        return session.getContext().getServer();
    }

    public Result expand(String plmId, IPLMExpandFilter[] filters, int depth, int options) throws PLMxModelerException {
        for (IPLMExpandFilter filter : filters) filter.toPLMQLFormat(new HashMap<>());
        Item root = server().find(plmId.substring(8, 40));
        if (root == null) throw new PLMxModelerException("no such reference: " + plmId);
        return () -> new Node(root, null, depth < 0 ? Integer.MAX_VALUE : depth);
    }
}
