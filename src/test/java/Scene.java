/*
 * Test harness holding one Context, through which every helper reaches the server, either as MQL
 * run by MqlUtil.mqlCommand or as a program called by JPO.invoke. Objects, env settings and
 * messages produced by one call stay on that context and are seen by later calls on the same
 * Scene, so each test builds its scene step by step and then reads the results back with get or
 * mql.
 */
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.List;

import matrix.db.Context;
import matrix.db.JPO;

/** A fresh in-memory server, set and played through MQL and JPO.invoke as the host does. */
class Scene {
    final Context ctx = new Context("");

    /** Runs one MQL command; $1, $2... take args. */
    String mql(String command, String... args) {
        // Any failure is rethrown unchecked as IllegalStateException with the MQL error as its
        // cause, so constructors, field initializers and helpers can call this without a throws
        // clause.
        try {
            return MqlUtil.mqlCommand(ctx, command, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String bus(String type, String name, String... basicsAndAttributes) {
        // The revision is fixed at A, and the extra words are appended one by one in quotes, so
        // bus("Part", "P", "description", "first") runs add bus $1 $2 A 'description' 'first' and
        // sets the description.
        return mql("add bus $1 $2 A " + quoted(basicsAndAttributes), type, name);
    }

    String connect(String rel, String from, String to, String... attributes) {
        // An end that is itself a connection must be named with fromrel or torel; this lets a
        // connection point at another connection, as the VPLMInteg-VPLMProjection links do.
        String fromKey = ctx.getServer().find(from).isConnection ? "fromrel" : "from";
        String toKey = ctx.getServer().find(to).isConnection ? "torel" : "to";
        return mql("add connection $1 " + fromKey + " $2 " + toKey + " $3 " + quoted(attributes), rel, from, to);
    }

    /** Sets the trigger environment: NAME, VALUE pairs. */
    Scene env(String... pairs) {
        // Arguments are read as NAME, VALUE pairs, two at a time, so an even count is expected.
        for (int k = 0; k < pairs.length; k += 2) mql("set env $1 $2", pairs[k], pairs[k + 1]);
        return this;
    }

    String get(String id, String select) {
        return mql("print bus $1 select $2 dump", id, select);
    }

    Object run(String jpo, String method, String... args) throws Exception {
        // No constructor arguments are passed; the method arguments go as a String array and the
        // result comes back as a plain Object that callers compare or cast.
        return JPO.invoke(ctx, jpo, null, method, args, Object.class);
    }

    Object runPacked(String jpo, String method, Object packed) throws Exception {
        // packArgs turns the Java object, usually a program map, into the String array form that
        // JPO methods unpack on their side.
        return JPO.invoke(ctx, jpo, null, method, JPO.packArgs(packed), Object.class);
    }

    List<String> messages() {
        return ctx.getMessages();
    }

    private static String quoted(String... words) {
        StringBuilder sb = new StringBuilder();
        // Each word gets a leading space and single quotes, so no words give an empty string and
        // the command is left unchanged.
        for (String w : words) sb.append(" '").append(w).append('\'');
        return sb.toString();
    }
}
