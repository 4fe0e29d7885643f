package com.normebex.dynamicenvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.host.ExampleHost;

/**
 * Base of the tests: the mod is loaded once by the example host, and each test gets a new world with the
 * default config unless it writes its own.
 */
public abstract class HostTest {
    private static final Path CONFIG_DIR;

    static {
        try {
            CONFIG_DIR = Files.createTempDirectory("dynamicenvironment-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected ExampleHost host;

    @BeforeEach
    void newWorld() {
        ExampleHost.load(CONFIG_DIR);
        host = new ExampleHost(1L);
    }

    @AfterEach
    void defaultConfig() throws IOException {
        Files.deleteIfExists(CONFIG_DIR.resolve("dynamicenvironment-common.toml"));
        ExampleHost.load(CONFIG_DIR);
    }

    /** Writes the config file with these lines (toml) and loads it, as the host does at start. */
    protected static void config(String toml) {
        try {
            Files.writeString(CONFIG_DIR.resolve("dynamicenvironment-common.toml"), toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExampleHost.load(CONFIG_DIR);
    }
}
