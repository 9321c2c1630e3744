// Stand-in for the VPLM Integration framework of ENOVIA: the remote procedure that runs the "VPLM"
// (VPM to Matrix) engine.
package com.matrixone.vplmintegration.remoteProc;

public class VPMBOMProcSynchronize {
    public Object[] invoke(Object[] args) throws Exception {
        throw new UnsupportedOperationException("stand-in: STANDIN.md section 5");
    }
}
