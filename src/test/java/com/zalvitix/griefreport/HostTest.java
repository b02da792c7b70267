package com.zalvitix.griefreport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Starts the stand-in host with the plug-in as plugin.yml names it, its data in a fresh folder. */
abstract class HostTest {
    @TempDir
    Path dir;

    Host start() throws Exception {
        return new Host(dir.toFile(), getClass().getClassLoader());
    }

    Path data(String file) {
        return dir.resolve("GriefReport").resolve(file);
    }

    void write(String file, String text) throws IOException {
        Files.createDirectories(data(file).getParent());
        Files.writeString(data(file), text);
    }
}
