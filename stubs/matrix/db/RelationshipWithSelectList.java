// Stand-in for ENOVIA: the select data of several connections.
package matrix.db;

import java.util.ArrayList;

public class RelationshipWithSelectList extends ArrayList<RelationshipWithSelect> {
    public RelationshipWithSelect getElement(int index) {
        return get(index);
    }
}
