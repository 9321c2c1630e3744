// Stand-in for the VPLM Integration framework of ENOVIA: the VPM schema names.
package com.matrixone.vplmintegrationitf.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusEntity;

public class IRPCNaming {
    public static final String TYPE_PLMCOREREFERENCE = "PLMCoreReference";
    public static final String TYPE_VPMREFERENCE = "VPMReference";
    public static final String TYPE_VPM_REP_REF = "VPMRepReference";
    public static final String TYPE_PLMCFG_SERIAL = "PLMCfgSerial";
    public static final String TYPE_ENOFLD_CORE_REF = "ENOFLD_CoreReference";
    public static final String TYPE_RFLPLMREQUIREMENT_ABSTRACT_REF = "RFLPLMRequirementAbstractReference";
    public static final String ATTRIB_PLMENTITY_V_USAGE = "PLMEntity.V_usage";
    public static final String ATTRIB_PLMREF_V_ISVPLMCONTROLLED = "PLMReference.V_isVPLMControlled";

    /** True when the entity's type is kind of a PLMCore* type. */
    public static boolean isVPLMType(VPLMBusEntity entity) throws VPLMIntegException {
        return entity.matchWithTypes("PLMCoreReference,PLMCoreInstance,PLMCoreRepReference,PLMCoreRepInstance");
    }
}
