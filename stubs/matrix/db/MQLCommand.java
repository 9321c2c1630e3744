// Stand-in for ENOVIA: the MQL interpreter of the in-memory server, shared by MqlUtil.mqlCommand
// and the `mql` runner (main: runs a script file line by line, '#' starts a comment, and prints
// each result, then the messages the command left and, for a command that threw, its error).
package matrix.db;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;

public class MQLCommand {

    public static void main(String[] argv) throws Exception {
        Context ctx = new Context("");
        for (String line : Files.readAllLines(Path.of(argv[0]))) {
            String command = line.trim();
            if (command.isEmpty() || command.startsWith("#")) continue;
            int seen = ctx.getMessages().size();
            String error = null;
            try {
                String result = execute(ctx, command);
                if (!result.isEmpty()) System.out.println(result);
            } catch (Exception e) {
                error = e.getMessage();
            }
            List<String> messages = ctx.getMessages();
            for (String m : messages.subList(seen, messages.size())) System.out.println(m);
            if (error != null) System.out.println("Error: " + error);
        }
    }

    static List<String> tokenize(String command, String[] args) {
        List<String> tokens = new ArrayList<>();
        String c = command.trim();
        if (c.endsWith(";")) c = c.substring(0, c.length() - 1);
        StringBuilder t = null;
        char quote = 0;
        for (int k = 0; k < c.length(); k++) {
            char ch = c.charAt(k);
            if (quote != 0) {
                if (ch == quote) quote = 0;
                else t.append(ch);
            } else if (ch == '\'' || ch == '"') {
                if (t == null) t = new StringBuilder();
                quote = ch;
            } else if (Character.isWhitespace(ch)) {
                if (t != null) tokens.add(t.toString());
                t = null;
            } else {
                if (t == null) t = new StringBuilder();
                t.append(ch);
            }
        }
        if (t != null) tokens.add(t.toString());
        for (int k = 0; k < tokens.size(); k++) {
            String tok = tokens.get(k);
            if (tok.matches("\\$\\d+") && args != null && Integer.parseInt(tok.substring(1)) <= args.length) {
                tokens.set(k, args[Integer.parseInt(tok.substring(1)) - 1]);
            }
        }
        return tokens;
    }

    public static String execute(Context ctx, String command, String... args) throws FrameworkException {
        List<String> t = tokenize(command, args);
        Server server = ctx.getServer();
        String verb = t.isEmpty() ? "" : t.get(0).toLowerCase();
        String what = t.size() > 1 ? t.get(1).toLowerCase() : "";
        try {
            // Only the verb pairs below and the error, notice and warning verbs are known; any
            // other command, even one ENOVIA's MQL runs, ends in the unknown-command exception.
            switch (verb + " " + what) {
                case "get env":
                    return ctx.getEnv().getOrDefault(t.get(2), "");
                case "set env":
                    ctx.getEnv().put(t.get(2), t.size() > 3 ? t.get(3) : "");
                    return "";
                case "set context": {
                    // The word at t[2] is not checked, and the password and every pair other than
                    // role or application are skipped, so no login is checked, unlike ENOVIA.
                    ctx.setUser(t.get(3));
                    for (int k = 4; k + 1 < t.size(); k += 2) {
                        if (t.get(k).equalsIgnoreCase("role")) ctx.setRole(t.get(k + 1));
                        else if (t.get(k).equalsIgnoreCase("application")) ctx.setApplication(t.get(k + 1));
                    }
                    return "";
                }
                case "print bus":
                case "print connection": {
                    int[] used = new int[1];
                    Item item = ref(server, t, 2, used);
                    // Without dump the values are still joined by commas, where ENOVIA's print
                    // gives labelled lines.
                    String sep = ",";
                    List<String> values = new ArrayList<>();
                    for (int k = 2 + used[0]; k < t.size(); k++) {
                        if (t.get(k).equalsIgnoreCase("select")) continue;
                        if (t.get(k).equalsIgnoreCase("dump")) {
                            if (k + 1 < t.size()) sep = t.get(k + 1);
                            break;
                        }
                        values.addAll(Select.values(server, ctx, item, t.get(k)));
                    }
                    return String.join(sep, values);
                }
                case "add type":
                case "add relationship":
                    server.parents.put(t.get(2), t.size() > 4 && t.get(3).equalsIgnoreCase("derived") ? t.get(4) : null);
                    return "";
                case "add policy": {
                    Map<String, String> props = server.policies.computeIfAbsent(t.get(2), k -> new java.util.HashMap<>());
                    for (int k = 3; k + 3 < t.size(); k += 4) props.put(t.get(k + 1), t.get(k + 3));
                    return "";
                }
                case "add bus": {
                    Item o = server.createObject(t.get(2), t.get(3), t.get(4), ctx.getVault(), ctx.getUser());
                    modify(ctx, o, t, 5);
                    return o.id;
                }
                case "add connection": {
                    int[] used = new int[1];
                    // The words at t[3] and t[k] are read as from and to without a check, so the
                    // first object named is always the from end.
                    Item from = ref(server, t, 4, used);
                    int k = 4 + used[0];
                    Item to = ref(server, t, k + 1, used);
                    Item c = server.connect(t.get(2), from, to);
                    modify(ctx, c, t, k + 1 + used[0]);
                    return c.id;
                }
                case "modify bus":
                case "modify connection": {
                    int[] used = new int[1];
                    Item item = ref(server, t, 2, used);
                    modify(ctx, item, t, 2 + used[0]);
                    return "";
                }
                case "revise bus": {
                    int[] used = new int[1];
                    Item item = ref(server, t, 2, used);
                    return server.revise(item, t.size() > 2 + used[0] ? t.get(2 + used[0]) : null).id;
                }
                case "delete bus":
                case "delete connection":
                    server.delete(ref(server, t, 2, new int[1]));
                    return "";
                case "execute program": {
                    // The word at t[3] is not checked: t[4] is always taken as the method name and
                    // everything after it as the program's arguments.
                    String method = t.get(4);
                    String[] programArgs = t.subList(5, t.size()).toArray(new String[0]);
                    Object result = JPO.invoke(ctx, t.get(2), null, method, programArgs, Object.class);
                    return result == null ? "" : String.valueOf(result);
                }
                default:
                    if (verb.equals("error") || verb.equals("notice") || verb.equals("warning")) {
                        ctx.getMessages().add(Character.toUpperCase(verb.charAt(0)) + verb.substring(1) + ": " + String.join(" ", t.subList(1, t.size())));
                        return "";
                    }
            }
        } catch (FrameworkException e) {
            throw e;
        } catch (Exception e) {
            throw new FrameworkException(e.getMessage() == null ? command + ": " + e : e.getMessage(), e);
        }
        throw new FrameworkException("unknown MQL command: " + command);
    }

    /** The item named at t[k] by id or physical id, or by the three tokens TYPE NAME REV. */
    private static Item ref(Server server, List<String> t, int k, int[] used) throws FrameworkException {
        Item item = server.find(t.get(k));
        used[0] = 1;
        if (item == null && k + 2 < t.size()) {
            item = server.find(t.get(k), t.get(k + 1), t.get(k + 2));
            used[0] = 3;
        }
        if (item == null) throw new FrameworkException("no such business object or connection: " + t.get(k));
        return item;
    }

    private static final List<String> BASICS = Arrays.asList("policy", "vault", "owner", "organization", "project", "current", "description", "interface", "comment");

    /** Applies [BASIC VALUE] [reserve [comment C]] [unreserve] [ATTR VALUE]... from t[k] on. */
    private static void modify(Context ctx, Item item, List<String> t, int k) {
        while (k < t.size()) {
            String key = t.get(k);
            String lower = key.toLowerCase();
            if (lower.equals("reserve")) {
                item.reserved = true;
                item.reservedby = ctx.getUser();
                k++;
            } else if (lower.equals("unreserve")) {
                item.reserved = false;
                item.reservedby = "";
                item.reservedcomment = "";
                k++;
            } else {
                String value = k + 1 < t.size() ? t.get(k + 1) : "";
                switch (BASICS.contains(lower) ? lower : "") {
                    case "policy": item.policy = value; break;
                    case "vault": item.vault = value; break;
                    case "owner": item.owner = value; break;
                    case "organization": item.organization = value; break;
                    case "project": item.project = value; break;
                    case "current": item.current = value; break;
                    case "description": item.description = value; break;
                    case "interface": item.interfaces.add(value); break;
                    case "comment": item.reservedcomment = value; break;
                    // Any other key is stored as an attribute, with no check that the attribute is
                    // defined on the type, which ENOVIA's MQL requires.
                    default: item.attributes.put(key, value);
                }
                k += 2;
            }
        }
    }
}
