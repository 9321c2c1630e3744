// Stand-in for ENOVIA: select data of connections of the in-memory server.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Relationship {
    /** One row per connection id, its values keyed by the select with its "|..." filters removed. */
    public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, StringList selects) throws MatrixException {
        RelationshipWithSelectList rows = new RelationshipWithSelectList();
        for (String id : ids) {
            Item item = context.getServer().find(id);
            if (item == null || !item.isConnection) throw new MatrixException("no such connection: " + id);
            RelationshipWithSelect row = new RelationshipWithSelect();
            for (String select : selects) {
                row.data.put(select.replaceAll("\\|[^\\[\\]]*(\\[[^\\]]*\\][^\\[\\]]*)*\\]", "]"), Select.first(context.getServer(), context, item, select));
            }
            rows.add(row);
        }
        return rows;
    }
}
