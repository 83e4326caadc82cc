package fr.syrelia.mekanized;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.CRC32;

import org.bukkit.plugin.Plugin;

/**
 * Installs files that server admins may edit: a file is only rewritten when it does not exist yet, or when it is still exactly
 * as we last wrote it (same CRC as recorded). The CRC of every installed file is remembered in {@code installed.properties} in
 * the plugin's data folder, so an edited file is kept as is.
 * <p>
 * Closing writes that index back.
 */
public final class EditableFiles implements AutoCloseable {

    private final Plugin plugin;
    private final Path index;
    private final Properties installed = new Properties();
    private final Path root;

    EditableFiles(final Plugin plugin) {
        this.plugin = plugin;
        index = plugin.getDataFolder().toPath().resolve("installed.properties");

        // the plugins folder: every index key is a path relative to it, starting with the target plugin's folder name
        root = plugin.getDataFolder().toPath().getParent();

        if (Files.exists(index)) {
            try (final var in = Files.newInputStream(index)) {
                installed.load(in);
            } catch (final IOException e) {
                plugin.getLogger().warning("Could not read " + index + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes {@code content} at {@code destination} unless an admin edited the previous version there. Returns whether the file
     * was written.
     */
    public boolean install(final Path destination, final byte[] content) throws IOException {
        final String key = root.relativize(destination).toString().replace('\\', '/');
        final long fresh = crc(content);

        if (Files.exists(destination)) {
            final long current = crc(Files.readAllBytes(destination));
            if (current == fresh) {
                // already up to date: record it so the next change is recognized
                installed.setProperty(key, Long.toHexString(fresh));
                return false;
            }

            final String recorded = installed.getProperty(key);
            if (recorded == null || current != Long.parseLong(recorded, 16)) {
                plugin.getLogger().warning(key + " was edited: kept as is, not updated (delete it to get the new default)");
                return false;
            }
        }

        Files.createDirectories(destination.getParent());
        Files.write(destination, content);
        installed.setProperty(key, Long.toHexString(fresh));
        return true;
    }

    private static long crc(final byte[] content) {
        final CRC32 crc = new CRC32();
        crc.update(content);
        return crc.getValue();
    }

    @Override
    public void close() throws IOException {
        Files.createDirectories(index.getParent());
        try (final var out = Files.newOutputStream(index)) {
            installed.store(out, "Checksums of the files Mekanized installed (do not edit)");
        }
    }

}
