// Stand-in for the VPLM Integration framework of ENOVIA: select constants.
package com.matrixone.vplmintegrationitf.util;

public class VPLMIntegrationConstants {
    public static final String SEL_ATT_VPM_PLMEXTERNALID = "attribute[PLMEntity.PLM_ExternalID]";
}
