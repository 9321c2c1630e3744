// Stand-in for ENOVIA: selects and where clauses on the in-memory server. A select is steps joined
// by dots, each mapping a set of items to items or values; a bracket names a type and may carry
// a filter after '|'. A where clause is SELECT == 'V', SELECT != 'V' or a bare SELECT.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public final class Select {
    private Select() {
    }

    /** Values (strings) or items that the select yields on item. */
    public static List<Object> eval(Server server, Context ctx, Item item, String select) {
        List<Object> current = new ArrayList<>();
        current.add(item);
        List<String> steps = split(select.trim(), '.');
        for (int s = 0; s < steps.size(); s++) {
            String step = steps.get(s).trim();
            String name = step;
            String arg = null;
            String filter = null;
            int b = step.indexOf('[');
            if (b > 0 && step.endsWith("]")) {
                name = step.substring(0, b);
                arg = step.substring(b + 1, step.length() - 1);
                List<String> parts = split(arg, '|');
                arg = parts.get(0).trim();
                if (parts.size() > 1) filter = String.join("|", parts.subList(1, parts.size()));
            }
            String next = s + 1 < steps.size() ? steps.get(s + 1) : "";
            List<Object> result = new ArrayList<>();
            for (Object o : current) {
                if (!(o instanceof Item)) {
                    if (name.equals("value")) result.add(o);
                    continue;
                }
                Item i = (Item) o;
                List<Object> out = new ArrayList<>();
                if (name.equals("type") && next.startsWith("kindof[")) {
                    out.add(bool(server.isKindOf(i.type, next.substring(7, next.length() - 1))));
                } else if (name.equals("policy") && next.startsWith("property[")) {
                    String value = server.policies.getOrDefault(i.policy, java.util.Map.of()).get(next.substring(9, next.length() - 1));
                    if (value != null) out.add(value);
                } else if (name.equals("current") && next.startsWith("access[")) {
                    // The access names in the brackets are ignored here: the result is TRUE unless
                    // the item is reserved by another user, whereas ENOVIA answers from the user's
                    // actual access rights under the object's policy and state.
                    out.add(bool(!i.reserved || i.reservedby.equals(ctx.getUser())));
                } else if (name.equals("attribute")) {
                    if (arg == null) out.addAll(i.attributes.keySet());
                    else if (i.attributes.containsKey(arg)) out.add(i.attributes.get(arg));
                } else if (!i.isConnection && (name.equals("from") || name.equals("to"))) {
                    out.addAll(server.connections(i, name.equals("from"), arg));
                } else if (!i.isConnection && name.equals("last")) {
                    out.add(i.revisions.get(i.revisions.size() - 1));
                } else if (i.isConnection && (name.equals("from") || name.equals("to") || name.equals("fromrel") || name.equals("torel"))) {
                    Item end = name.startsWith("from") ? i.from : i.to;
                    if (end != null && end.isConnection == name.endsWith("rel") && (arg == null || server.isKindOf(end.type, arg))) out.add(end);
                } else if (i.isConnection && (name.equals("frommid") || name.equals("tomid"))) {
                    out.addAll(server.connections(i, name.equals("frommid"), arg));
                } else {
                    String v = basic(i, name);
                    if (v != null) out.add(v);
                }
                for (Object r : out) {
                    if (filter == null || !(r instanceof Item) || matches(server, ctx, (Item) r, filter)) result.add(r);
                }
            }
            if ((name.equals("type") && next.startsWith("kindof[")) || (name.equals("policy") && next.startsWith("property["))
                    || (name.equals("current") && next.startsWith("access["))) {
                s++;
            }
            current = result;
        }
        return current;
    }

    /** The values as strings: items give their id. */
    public static List<String> values(Server server, Context ctx, Item item, String select) {
        List<String> values = new ArrayList<>();
        for (Object o : eval(server, ctx, item, select)) values.add(o instanceof Item ? ((Item) o).id : (String) o);
        return values;
    }

    /** First value, or "" when none. */
    public static String first(Server server, Context ctx, Item item, String select) {
        List<String> v = values(server, ctx, item, select);
        return v.isEmpty() ? "" : v.get(0);
    }

    /**
     * Only one SELECT == 'V', SELECT != 'V' or bare SELECT is understood, and the first such
     * operator outside brackets and quotes splits it; ENOVIA where clauses also combine terms with
     * && and || and offer further operators such as ~~ and <, which this stub does not parse.
     */
    public static boolean matches(Server server, Context ctx, Item item, String where) {
        if (where == null || where.trim().isEmpty()) return true;
        int k = indexOutside(where, "==");
        int n = indexOutside(where, "!=");
        if (k < 0 || (n >= 0 && n < k)) k = n;
        if (k >= 0) {
            String value = where.substring(k + 2).trim();
            if (value.startsWith("const")) value = value.substring(5).trim();
            if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"')) value = value.substring(1, value.length() - 1);
            boolean any = false;
            for (String v : values(server, ctx, item, where.substring(0, k))) any |= v.equalsIgnoreCase(value);
            return where.charAt(k) == '=' ? any : !any;
        }
        for (String v : values(server, ctx, item, where)) {
            if (!v.isEmpty() && !v.equalsIgnoreCase("FALSE")) return true;
        }
        return false;
    }

    static String basic(Item i, String name) {
        switch (name) {
            case "id": return i.id;
            case "physicalid": return i.physicalid;
            case "logicalid": return i.logicalid;
            case "majorid": return i.majorid;
            case "type": return i.type;
            case "name": return i.isConnection ? null : i.name;
            case "revision": return i.isConnection ? null : i.revision;
            case "policy": return i.isConnection ? null : i.policy;
            case "vault": return i.isConnection ? null : i.vault;
            case "owner": return i.isConnection ? null : i.owner;
            case "organization": return i.isConnection ? null : i.organization;
            case "project": return i.isConnection ? null : i.project;
            case "current": return i.isConnection ? null : i.current;
            case "description": return i.isConnection ? null : i.description;
            case "revindex": case "majororder": case "minororder": return String.valueOf(i.revindex());
            case "reserved": return bool(i.reserved);
            case "reservedby": return i.reservedby;
            case "reservedcomment": return i.reservedcomment;
            default: return null;
        }
    }

    static String bool(boolean b) {
        return b ? "TRUE" : "FALSE";
    }

    /** Splits at sep outside brackets and quotes. */
    static List<String> split(String s, char sep) {
        List<String> parts = new ArrayList<>();
        int k;
        while ((k = indexOutside(s, String.valueOf(sep))) >= 0) {
            parts.add(s.substring(0, k));
            s = s.substring(k + 1);
        }
        parts.add(s);
        return parts;
    }

    /** The first index of token outside brackets and quotes, else -1. */
    static int indexOutside(String s, String token) {
        int depth = 0;
        char quote = 0;
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (depth == 0 && s.startsWith(token, k)) {
                return k;
            }
        }
        return -1;
    }
}
