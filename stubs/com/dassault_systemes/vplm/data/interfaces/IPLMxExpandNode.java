// Stand-in for the VPLM modeler of ENOVIA: a node of an expanded product structure.
package com.dassault_systemes.vplm.data.interfaces;

import java.util.Enumeration;

public interface IPLMxExpandNode {
    Enumeration<IPLMxExpandNode> getChildren();

    /** The PLM id of the instance that leads to this node ("" for the root). */
    String getInstPLMID();

    Object getRefAttributeValue(String attribute);
}
