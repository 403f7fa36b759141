/*
 * Stand-in for Paper's NamespacedKey: namespace:key, the namespace of a plugin's keys being its
 * lower-cased name.
 */
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
