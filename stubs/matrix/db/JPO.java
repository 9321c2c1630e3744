// Stand-in for ENOVIA: JPO plumbing. packArgs keeps an object in the process behind a one-element
// handle; invoke loads NAME_mxJPO and calls method(Context, String[]) on it.
package matrix.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import matrix.util.MatrixException;

public class JPO {
    private static final Map<String, Object> PACKED = new ConcurrentHashMap<>();
    private static final AtomicLong COUNTER = new AtomicLong();

    /**
     * Unlike ENOVIA, where packArgs serializes the object into the strings, this stub stores the
     * object itself in a static map under a counter handle, so unpackArgs returns the same
     * instance, and only inside this process.
     */
    public static String[] packArgs(Object o) {
        String handle = "JPO-packed-args#" + COUNTER.incrementAndGet();
        PACKED.put(handle, o);
        return new String[] { handle };
    }

    public static Object unpackArgs(String[] args) throws Exception {
        if (args == null || args.length != 1 || args[0] == null || !PACKED.containsKey(args[0])) {
            throw new MatrixException("arguments are not packed");
        }
        return PACKED.get(args[0]);
    }

    public static int invoke(Context ctx, String name, String[] initArgs, String method, String[] args) throws MatrixException {
        Object result = invoke(ctx, name, initArgs, method, args, Object.class);
        return result instanceof Integer ? (Integer) result : 0;
    }

    public static Object invoke(Context ctx, String name, String[] initArgs, String method, String[] args, Class<?> returnType) throws MatrixException {
        try {
            Class<?> jpo = Class.forName(name + "_mxJPO");
            Method m = jpo.getMethod(method, Context.class, String[].class);
            Object target = null;
            if (!Modifier.isStatic(m.getModifiers())) {
                try {
                    target = jpo.getConstructor(Context.class, String[].class).newInstance(ctx, initArgs);
                } catch (NoSuchMethodException e) {
                    target = jpo.getConstructor().newInstance();
                }
            }
            return m.invoke(target, ctx, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw new MatrixException(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
        } catch (ReflectiveOperationException e) {
            throw new MatrixException("cannot invoke " + name + "." + method + ": " + e, e);
        }
    }
}
