// Stand-in for ENOVIA: one business object or connection of the in-memory server (see Server).
package matrix.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Item implements Serializable {
    public final boolean isConnection;
    public final String id;
    public final String physicalid;
    public String logicalid;
    public String majorid;
    public String type;
    public String name = "";
    public String revision = "";
    public String policy = "";
    public String vault = "";
    public String owner = "";
    public String organization = "";
    public String project = "";
    public String current = "";
    public String description = "";
    public final Map<String, String> attributes = new LinkedHashMap<>();
    public final Set<String> interfaces = new LinkedHashSet<>();
    public boolean reserved;
    public String reservedby = "";
    public String reservedcomment = "";
    /** Revision chain of an object, shared by all its revisions. */
    public List<Item> revisions;
    /** Ends of a connection: an object or a connection each. */
    public Item from;
    public Item to;

    Item(boolean isConnection, int n, String type) {
        this.isConnection = isConnection;
        this.id = "1.1.1." + n;
        this.physicalid = String.format("%032X", n);
        this.logicalid = physicalid;
        this.majorid = physicalid;
        this.type = type;
        if (!isConnection) {
            revisions = new ArrayList<>();
            revisions.add(this);
        }
    }

    public int revindex() {
        return revisions == null ? 0 : revisions.indexOf(this);
    }

    @Override
    public String toString() {
        return isConnection ? type + " " + id : type + " " + name + " " + revision;
    }
}
