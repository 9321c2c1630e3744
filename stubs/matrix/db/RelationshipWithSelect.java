// Stand-in for ENOVIA: one connection's select data.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

public class RelationshipWithSelect {
    final Map<String, String> data = new HashMap<>();

    public String getSelectData(String select) {
        return data.get(select);
    }
}
