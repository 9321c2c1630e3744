// Stand-in for the VPLM modeler of ENOVIA: the PLM modeler session of a context. Its modelers are
// made by class name, each built on the session.
package com.dassault_systemes.vplm.modeler;

import com.dassault_systemes.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;

public class PLMCoreModelerSession {
    private final Context context;
    private boolean open;

    private PLMCoreModelerSession(Context context) {
        this.context = context;
    }

    public static PLMCoreModelerSession getPLMCoreModelerSessionFromContext(Context context) {
        return new PLMCoreModelerSession(context);
    }

    public Context getContext() {
        return context;
    }

    public void openSession() throws PLMxModelerException {
        open = true;
    }

    public void flushSession() {
    }

    public void closeSession(boolean flush) throws PLMxModelerException {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public Object getModeler(String className) throws PLMxModelerException {
        try {
            return Class.forName(className).getConstructor(PLMCoreModelerSession.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new PLMxModelerException("no modeler " + className + ": " + e);
        }
    }
}
