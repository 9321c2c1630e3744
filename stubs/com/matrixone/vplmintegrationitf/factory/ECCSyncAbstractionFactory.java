// Stand-in for the VPLM Integration framework of ENOVIA: hands out the configured-part abstraction.
package com.matrixone.vplmintegrationitf.factory;

import com.matrixone.vplmintegrationitf.itf.ECCSyncAbstraction;

public class ECCSyncAbstractionFactory {
    public static ECCSyncAbstraction getECCSyncAbstraction() {
        return new ECCSyncAbstraction();
    }
}
