/*
 * Stand-in for Paper's ConfigurationSection: values under dotted paths such as
 * "wolves.<uuid>.name", where each dot steps into a nested section. Setting a path to null
 * removes it, a whole section included. A getter with a default gives that default when the path
 * is missing or holds another kind of value; getDouble also takes whole numbers.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();

    /** The keys of this section; deep adds every nested path, sections and values alike. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String key : section.getKeys(true)) keys.add(entry.getKey() + "." + key);
            }
        }
        return keys;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1), def) : def;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
            if (section == null) {
                if (value == null) return;
                section = createSection(path.substring(0, dot));
            }
            section.set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            ConfigurationSection section = createSection(path);
            for (Map.Entry<?, ?> entry : values.entrySet()) section.set(String.valueOf(entry.getKey()), entry.getValue());
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isConfigurationSection(String path) {
        return getConfigurationSection(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    /** The list's entries as text; a missing path gives an empty list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) if (value != null) list.add(value.toString());
        }
        return list;
    }

    /** The plain maps and lists that YAML writes. */
    protected Map<String, Object> toMap() {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() instanceof ConfigurationSection section ? section.toMap() : entry.getValue());
        }
        return copy;
    }
}
