// Stand-in for ENOVIA: a connection of the in-memory server seen by the application framework.
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.Item;

public class DomainRelationship {
    private final String id;

    public DomainRelationship(String id) {
        this.id = id;
    }

    private static Item find(Context context, String id) throws FrameworkException {
        Item item = context.getServer().find(id);
        if (item == null || !item.isConnection) throw new FrameworkException("no such connection: " + id);
        return item;
    }

    public Map<String, String> getAttributeMap(Context context, boolean cached) throws FrameworkException {
        return new HashMap<>(find(context, id).attributes);
    }

    public static void setAttributeValues(Context context, String id, Map<String, String> attributes) throws FrameworkException {
        find(context, id).attributes.putAll(attributes);
    }
}
