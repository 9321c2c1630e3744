// Stand-in for the VPLM modeler of ENOVIA: an expand filter, given as PLMQL text.
package com.dassault_systemes.vplm.data.interfaces;

import java.util.Map;

public interface IPLMExpandFilter {
    @SuppressWarnings("rawtypes")
    String toPLMQLFormat(Map map);
}
