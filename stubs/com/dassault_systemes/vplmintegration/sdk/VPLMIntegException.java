// Stand-in for the VPLM Integration framework of ENOVIA: its exception; a cause's message is kept,
// a (context, cause, bundle, key, args) form carries the formatted message.
package com.dassault_systemes.vplmintegration.sdk;

import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegException extends MatrixException {
    public VPLMIntegException() {
        super();
    }

    public VPLMIntegException(String message) {
        super(message);
    }

    public VPLMIntegException(Throwable cause) {
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }

    public VPLMIntegException(String message, Throwable cause) {
        super(message, cause);
    }

    public VPLMIntegException(Context context, Throwable cause, String bundle, String key, Object... args) {
        super(VPLMIntegrationReporter.getMessage(context, bundle, key, args), cause);
    }
}
