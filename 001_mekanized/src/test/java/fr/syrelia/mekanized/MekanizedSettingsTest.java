package fr.syrelia.mekanized;

import fr.syrelia.mekanized.machine.TeleporterSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.PluginDescription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 2: config.yml is written from the spec, then read back clamped and applied. */
class MekanizedSettingsTest {

    @Test
    void writesTheDefaultsThenAppliesTheFileClamped(@TempDir final Path folder) throws IOException {
        final JavaPlugin plugin = new JavaPlugin() { };
        plugin.init(new PluginDescription("Mekanized", "1.0.0", "fr.syrelia.mekanized.MekanizedPlugin", List.of(), Map.of()),
                folder.toFile(), null, getClass().getClassLoader());
        final Path file = folder.resolve("config.yml");

        MekanizedSettings.load(plugin);
        final String written = Files.readString(file);
        assertTrue(written.startsWith("# Mekanized settings. Read when the server starts"), written);
        assertTrue(written.contains("\nteleporter:\n  # J of any teleport\n  base-cost: 1000\n"), written);
        assertTrue(written.contains("  # seconds a player waits between two teleports\n  cooldown-seconds: 3.0\n"), written);

        // An admin's edits: a cooldown past its 3600 s bound, a color, and the qio section deleted.
        Files.writeString(file, written.replace("cooldown-seconds: 3.0", "cooldown-seconds: 7200")
                .replace("colors: {}", "colors: {steam: '#FF0000'}")
                .replace("  array-kinds: 1024\n", ""));
        MekanizedSettings.load(plugin);
        assertEquals(3_600_000L, TeleporterSettings.cooldownMs);
        assertEquals(Map.of("steam", "#FF0000"), MekanizedContent.colorOverrides);
        final String kept = Files.readString(file);
        assertTrue(kept.contains("cooldown-seconds: 7200\n") && kept.contains("  array-kinds: 1024\n"), kept);
    }
}
