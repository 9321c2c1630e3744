// Stand-in for the VPLM Integration framework of ENOVIA: a modeler's abstraction for one type.
package com.matrixone.vplmintegrationitf.itf;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;

public interface IVPLMModelerAbstraction {
    PLMxRefInstanceEntity replaceReference(PLMCoreModelerSession session, PLMxRefInstanceEntity instance, PLMxReferenceEntity newReference) throws Exception;
}
