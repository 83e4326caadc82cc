package fr.syrelia.mekanized;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.zip.CRC32;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.PluginDescription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 1: a start installs the content; the next one keeps an admin's edit and updates an unedited older file. */
class ContentInstallTest {

    private static final String PROCESSING = "MachineEngine/definitions/mekanized/processing.yml";
    private static final String CHEMISTRY = "MachineEngine/definitions/mekanized/chemistry.yml";

    @Test
    void installsThenKeepsEditsAndUpdatesTheRest(@TempDir final Path folder) throws IOException {
        final Path plugins = folder.resolve("plugins");
        TestServers.start(folder).stop();
        assertEquals(resource("mekanized/pack/configuration/machines.yml"),
                Files.readString(plugins.resolve("CraftEngine/resources/mekanized/configuration/machines.yml")));
        assertEquals(resource("mekanized/definitions/processing.yml"), Files.readString(plugins.resolve(PROCESSING)));

        // An admin edits processing.yml; chemistry.yml is as an earlier release installed and recorded it.
        final Path index = plugins.resolve("Mekanized/installed.properties");
        assertTrue(Files.readString(index).contains(PROCESSING + "="), Files.readString(index));
        assertTrue(Files.readString(index).contains("MachineEngine/menus/mekanized_crusher.yml="));
        Files.writeString(plugins.resolve(PROCESSING), "# mine\n", StandardOpenOption.APPEND);
        final byte[] older = "recipes: {}\n".getBytes(StandardCharsets.UTF_8);
        Files.write(plugins.resolve(CHEMISTRY), older);
        final CRC32 crc = new CRC32();
        crc.update(older);
        Files.writeString(index, CHEMISTRY + "=" + Long.toHexString(crc.getValue()) + "\n", StandardOpenOption.APPEND);

        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        final StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        final Logger logger = Logger.getLogger("Mekanized");
        logger.addHandler(handler);
        try {
            TestServers.start(folder).stop();
        } finally {
            handler.flush();
            logger.removeHandler(handler);
        }
        assertTrue(Files.readString(plugins.resolve(PROCESSING)).endsWith("# mine\n"));
        assertTrue(log.toString().contains("WARNING: " + PROCESSING + " was edited"), log::toString);
        assertEquals(resource("mekanized/definitions/chemistry.yml"), Files.readString(plugins.resolve(CHEMISTRY)));
    }

    /** Job 1's rules: EditableFiles writes only over its own unedited files; the manifest needs both lists. */
    @Test
    void writesOnlyOverItsOwnUneditedFiles(@TempDir final Path server) throws IOException {
        final JavaPlugin plugin = new JavaPlugin() { };
        plugin.init(new PluginDescription("Mekanized", "1.0.0", "", List.of(), Map.of()),
                server.resolve("plugins/Mekanized").toFile(), null, getClass().getClassLoader());
        final Path menus = Files.createDirectories(server.resolve("plugins/MachineEngine/menus"));
        final Path fresh = menus.resolve("a.yml");
        final Path same = Files.writeString(menus.resolve("b.yml"), "v1");
        final Path foreign = Files.writeString(menus.resolve("c.yml"), "mine");
        try (EditableFiles files = new EditableFiles(plugin)) {
            assertTrue(files.install(fresh, "v1".getBytes()));     // absent: written
            assertFalse(files.install(fresh, "v1".getBytes()));    // already so: not rewritten
            assertFalse(files.install(same, "v1".getBytes()));     // already so but unrecorded: recorded
            assertFalse(files.install(foreign, "v1".getBytes()));  // unrecorded and different: an edit, kept
        }
        // The next start reads the index: both recorded files take the new default, the foreign one stays.
        try (EditableFiles files = new EditableFiles(plugin)) {
            assertTrue(files.install(fresh, "v2".getBytes()));
            assertTrue(files.install(same, "v2".getBytes()));
            assertFalse(files.install(foreign, "v2".getBytes()));
            Files.writeString(fresh, "edited");
            assertFalse(files.install(fresh, "v3".getBytes()));   // edited since recorded: kept
        }
        assertEquals(List.of("edited", "v2", "mine"),
                List.of(Files.readString(fresh), Files.readString(same), Files.readString(foreign)));

        // The manifest: a missing list, or a name where a list belongs, is refused rather than read as empty;
        // so is no manifest.
        assertThrows(IllegalStateException.class, () -> manifest("pack: [a.yml]\n"));
        assertThrows(IllegalStateException.class, () -> manifest("pack: a.yml\ndefinitions: []\n"));
        assertThrows(IOException.class, () -> ContentManifest.load(new URLClassLoader(new URL[0], null)));
    }

    private static ContentManifest manifest(final String yaml) {
        return ContentManifest.parse(new ByteArrayInputStream(yaml.getBytes()));
    }

    private String resource(final String name) throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
