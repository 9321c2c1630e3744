// Stand-in for the VPLM modeler of ENOVIA: the modeler's exception.
package com.dassault_systemes.vplm.modeler.exception;

public class PLMxModelerException extends Exception {
    public PLMxModelerException(String message) {
        super(message);
    }
}
