// Stand-in for the VPLM Integration framework of ENOVIA: filters maps keyed by business objects.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import matrix.db.Context;

public class VPLMBusCollections {
    /** The entries of map whose key the filter accepts. */
    public static <V> Map<VPLMBusObject, V> getObjectFilteredMap(Context context, Map<VPLMBusObject, V> map, Predicate<VPLMBusObject> filter) {
        Map<VPLMBusObject, V> result = new LinkedHashMap<>();
        for (Map.Entry<VPLMBusObject, V> e : map.entrySet()) {
            if (filter.test(e.getKey())) result.put(e.getKey(), e.getValue());
        }
        return result;
    }
}
