// Stand-in for ENOVIA: context helpers of the application framework.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ContextUtil {
    public interface Callable {
        Object call(Context context) throws MatrixException;
    }

    /** Runs the callable with a fresh context of no user. */
    public static Object runInAnonymousContext(Callable callable) throws MatrixException {
        return callable.call(new Context(""));
    }

    public static void startTransaction(Context context, boolean update) throws FrameworkException {
        try {
            context.start(update);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
    }

    public static void commitTransaction(Context context) throws FrameworkException {
        try {
            context.commit();
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
    }

    public static void abortTransaction(Context context) throws FrameworkException {
        try {
            context.abort();
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
    }
}
