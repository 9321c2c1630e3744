// Stand-in for the VPLM modeler of ENOVIA: expands a reference into its instance tree.
package com.dassault_systemes.vplm.modeler.interfaces;

import com.dassault_systemes.vplm.data.interfaces.IPLMExpandFilter;
import com.dassault_systemes.vplm.modeler.exception.PLMxModelerException;

public interface IPLMCoreExpand {
    interface Result {
        Object getRoot();
    }

    Result expand(String plmId, IPLMExpandFilter[] filters, int depth, int options) throws PLMxModelerException;
}
