// Stand-in for Paper's API (README). A view on nested maps, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
    protected Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    /** A copy with string keys, as a loaded or stored section. */
    public static Map<String, Object> tree(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> sub ? tree(sub) : v));
        return out;
    }

    /** Falls back to the default value, if any. */
    public Object get(String path) { return get(path, fallback(path)); }

    protected Object fallback(String path) { return null; }

    public Object get(String path, Object def) {
        Object v = map;
        for (String k : path.split("\\.")) {
            if (!(v instanceof Map<?, ?> m) || (v = m.get(k)) == null) return def;
        }
        return v instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : v;
    }

    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(m.get(keys[i]) instanceof Map)) {
                if (value == null) return;
                m.put(keys[i], new LinkedHashMap<>());
            }
            m = (Map<String, Object>) m.get(keys[i]);
        }
        String last = keys[keys.length - 1];
        if (value == null) m.remove(last);
        else m.put(last, value instanceof ConfigurationSection s ? tree(s.map) : value);
    }

    public boolean contains(String path) { return contains(path, false); }

    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    /**
     * Lists only keys stored here; Bukkit also lists the defaults' keys when copyDefaults is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        keys(map, "", deep, out);
        return out;
    }

    private static void keys(Map<String, Object> m, String prefix, boolean deep, Set<String> out) {
        m.forEach((k, v) -> {
            out.add(prefix + k);
            if (deep && v instanceof Map) keys((Map<String, Object>) v, prefix + k + ".", true, out);
        });
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // If only the defaults hold the path, this is a view on the defaults' own map; Bukkit
        // instead creates the section in this configuration.
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path, def);
        return v == null ? null : v.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> l ? l : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every element becomes text, maps and nulls included; Bukkit keeps only strings and
        // primitive wrappers.
        for (Object o : getList(path, List.of())) out.add(String.valueOf(o));
        return out;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object o : getList(path, List.of())) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }
}
