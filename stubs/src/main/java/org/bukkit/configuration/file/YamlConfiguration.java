// Stand-in for Paper's API (README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

public class YamlConfiguration extends FileConfiguration {
    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader r = Files.newBufferedReader(file.toPath())) {
                c.load(r);
            } catch (IOException | RuntimeException e) {
                System.out.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return c;
    }
}
