// Stand-in for Paper's API (README). YAML on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private ConfigurationSection defaults;
    private boolean copyDefaults;

    public FileConfiguration() { super(new LinkedHashMap<>()); }

    public void load(Reader reader) {
        Object data = new Yaml().load(reader);
        // A top-level value other than a map, such as a list, loads as empty here; Bukkit throws
        // InvalidConfigurationException for it.
        map = data instanceof Map<?, ?> m ? tree(m) : new LinkedHashMap<>();
    }

    public void save(File file) throws IOException {
        // With copyDefaults, the defaults the file lacks are written too.
        if (copyDefaults && defaults != null) {
            for (String k : defaults.getKeys(true)) if (!contains(k, true)) set(k, defaults.get(k));
        }
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setSplitLines(false);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(o).dump(map));
    }

    @Override
    protected Object fallback(String path) { return defaults == null ? null : defaults.get(path); }

    public ConfigurationSection getDefaults() { return defaults; }
    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public FileConfiguration options() { return this; }

    public FileConfiguration copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
