// Stand-in for the VPLM Integration framework of ENOVIA: the collaboration ("new") reporter; it
// keeps the id of the root being synchronized.
package com.matrixone.vplmintegrationitf.util;

public class VPLMIntegCollaborationReporter {
    private String currentRootID;

    public void setCurrentRootID(String rootId) {
        currentRootID = rootId;
    }

    public String getCurrentRootID() {
        return currentRootID;
    }
}
