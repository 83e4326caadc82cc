package fr.syrelia.mekanized;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 2: config.yml is written from the spec on the first start; on the next, its values apply, clamped. */
class SettingsTest {

    @Test
    void theFileIsWrittenThenAppliedClamped(@TempDir final Path folder) throws Exception {
        StandInServer server = TestServers.start(folder);
        server.stop();
        final Path file = folder.resolve("plugins/Mekanized/config.yml");
        final String written = Files.readString(file);
        assertTrue(written.startsWith("# Mekanized settings. Read when the server starts"), written);
        assertTrue(written.contains("\n# The dimensional stabilizer. Anchor upgrades always load only the machine's own"
                + " chunk, for free.\nchunk-loading:\n  # chunks around its own a stabilizer can load (0-8); 2 is a 5 x 5"
                + " area\n  max-radius: 2\n"), written);

        // Past its bound of 8, with the qio section gone: the stabilizer's menu offers radii up to 8, the section is back.
        Files.writeString(file, written.replace("max-radius: 2\n", "max-radius: 20\n").replace("  array-kinds: 1024\n", ""));
        server = TestServers.start(folder);
        server.stop();
        final String menu = Files.readString(folder.resolve("plugins/MachineEngine/menus/mekanized_dimensional_stabilizer.yml"));
        assertTrue(menu.contains("8: 17 x 17") && !menu.contains("9: 19 x 19"), menu);
        final String kept = Files.readString(file);
        assertTrue(kept.contains("  max-radius: 20\n") && kept.contains("  array-kinds: 1024\n"), kept);
    }

    /** Jobs 2 and 3: a color override applies by the resource's key value, over the list's color. */
    @Test
    void colorOverridesApplyByKey(@TempDir final Path folder) throws IOException {
        Files.writeString(Files.createDirectories(folder.resolve("plugins/Mekanized")).resolve("config.yml"),
                "colors:\n  steam: '#010203'\n  fluid/brine: '#0A0B0C'\n  fluid/heavy_water: red\n");
        final StandInServer server = TestServers.start(folder);
        try {
            // A chemical's key is its bare name: "steam" colors the chemical, not the fluid of that name.
            assertEquals(0x010203, color("steam"));
            assertEquals(0xC8C8C8, color("fluid/steam"));
            // A fluid's is fluid/<name>; an unreadable color leaves the list's.
            assertEquals(0x0A0B0C, color("fluid/brine"));
            assertEquals(0x3A3AB0, color("fluid/heavy_water"));
            assertNull(color("hydrogen"));
        } finally {
            server.stop();
        }
    }

    private static Integer color(final String name) {
        return TestServers.resource(name).type().color();
    }
}
