package fr.syrelia.mekanized;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

    private String resource(final String name) throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
