// Stand-in for ENOVIA: the in-memory server behind a Context. It holds the schema (type and
// relationship hierarchy, policy properties), the business objects and connections, and the
// journal of logged events. Ids are handed out in creation order: the n-th item is 1.1.1.n.
// save/restore keep a copy of all of it for a transaction to abort to.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Server {
    public final List<Item> items = new ArrayList<>();
    public final Map<String, String> parents = new HashMap<>();
    public final Map<String, Map<String, String>> policies = new HashMap<>();
    public final List<String> journal = new ArrayList<>();
    private int counter;
    private byte[] saved;

    /** Keeps a copy of the whole state (a transaction starts). */
    public void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Object[] { items, parents, policies, journal, counter });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        saved = bytes.toByteArray();
    }

    /** Puts the state kept by save back (the transaction is aborted). */
    @SuppressWarnings("unchecked")
    public void restore() {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved))) {
            Object[] state = (Object[]) in.readObject();
            items.clear();
            items.addAll((List<Item>) state[0]);
            parents.clear();
            parents.putAll((Map<String, String>) state[1]);
            policies.clear();
            policies.putAll((Map<String, Map<String, String>>) state[2]);
            journal.clear();
            journal.addAll((List<String>) state[3]);
            counter = (Integer) state[4];
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Item create(boolean isConnection, String type) {
        Item item = new Item(isConnection, ++counter, type);
        items.add(item);
        return item;
    }

    public Item createObject(String type, String name, String revision, String vault, String owner) {
        Item o = create(false, type);
        o.name = name;
        o.revision = revision;
        o.vault = vault;
        o.owner = owner;
        return o;
    }

    public Item connect(String type, Item from, Item to) {
        Item c = create(true, type);
        c.from = from;
        c.to = to;
        return c;
    }

    /** The live item named by its id or physical id, else null. */
    public Item find(String ref) {
        if (ref == null || ref.isEmpty()) return null;
        for (Item i : items) {
            if (i.id.equals(ref) || i.physicalid.equalsIgnoreCase(ref)) return i;
        }
        return null;
    }

    public Item find(String type, String name, String revision) {
        for (Item i : items) {
            if (!i.isConnection && i.type.equals(type) && i.name.equals(name) && i.revision.equals(revision)) return i;
        }
        return null;
    }

    /** True when type is kind (or one of a comma separated list of kinds), directly or by derivation. */
    public boolean isKindOf(String type, String kind) {
        if (type == null || kind == null) return false;
        for (String k : kind.split(",")) {
            for (String t = type; t != null; t = parents.get(t)) {
                if (t.equals(k.trim())) return true;
            }
        }
        return false;
    }

    public boolean knowsType(String type) {
        if (parents.containsKey(type) || parents.containsValue(type)) return true;
        for (Item i : items) {
            if (isKindOf(i.type, type)) return true;
        }
        return false;
    }

    /** Connections of end (an object or a connection): outgoing ones start there, ingoing ones end there. */
    public List<Item> connections(Item end, boolean outgoing, String rel) {
        List<Item> result = new ArrayList<>();
        for (Item c : items) {
            if (c.isConnection && (outgoing ? c.from : c.to) == end && (rel == null || rel.isEmpty() || isKindOf(c.type, rel))) {
                result.add(c);
            }
        }
        return result;
    }

    public void delete(Item item) {
        if (!items.remove(item)) return;
        if (item.revisions != null) item.revisions.remove(item);
        for (Item c : new ArrayList<>(items)) {
            if (c.isConnection && (c.from == item || c.to == item)) delete(c);
        }
    }

    /** New revision of obj: next revision (or rev), same logical id, attributes copied, outgoing connections replicated. */
    public Item revise(Item obj, String rev) {
        Item last = obj.revisions.get(obj.revisions.size() - 1);
        String next = rev;
        // Without rev, the last character of the last revision is incremented (A gives B, an empty
        // revision gives B), unlike ENOVIA, which takes the next revision from the policy's
        // sequence.
        if (next == null || next.isEmpty()) {
            String r = last.revision.isEmpty() ? "A" : last.revision;
            next = r.substring(0, r.length() - 1) + (char) (r.charAt(r.length() - 1) + 1);
        }
        Item n = create(false, obj.type);
        n.name = obj.name;
        n.revision = next;
        n.policy = obj.policy;
        n.vault = obj.vault;
        n.owner = obj.owner;
        n.organization = obj.organization;
        n.project = obj.project;
        n.description = obj.description;
        n.logicalid = obj.logicalid;
        n.attributes.putAll(obj.attributes);
        n.interfaces.addAll(obj.interfaces);
        n.revisions = obj.revisions;
        n.revisions.add(n);
        for (Item c : connections(obj, true, null)) {
            if (c.to.isConnection) continue;
            Item copy = connect(c.type, n, c.to);
            copy.attributes.putAll(c.attributes);
            copy.interfaces.addAll(c.interfaces);
            copy.logicalid = c.logicalid;
        }
        return n;
    }
}
