/*
 * Stand-in for Paper's PersistentDataContainer: typed values under namespaced keys. Reading a key
 * as another type than it holds is refused, as Paper does.
 */
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException(key + " holds a " + value.getClass().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value == null ? defaultValue : value;
    }

    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    /** Every entry, for the console's info verb. */
    public Map<NamespacedKey, Object> entries() {
        return new LinkedHashMap<>(values);
    }
}
