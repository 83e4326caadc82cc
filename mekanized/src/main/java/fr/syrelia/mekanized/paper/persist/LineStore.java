package fr.syrelia.mekanized.paper.persist;

import fr.syrelia.mekanized.machine.SaveLines;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * The save files of the data folder, one record a line (see {@link SaveLines}): read on start, and written whole off the
 * calling thread, one file at a time in the order asked.
 */
public final class LineStore {

    /**
     * One thread, so writes land in the order they were asked; it ends when idle and is daemon, so {@link #flush} is what
     * a stop must call.
     */
    private static final ThreadPoolExecutor WRITER = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), task -> {
                final Thread thread = new Thread(task, "Mekanized save files");
                thread.setDaemon(true);
                return thread;
            });

    static {
        WRITER.allowCoreThreadTimeOut(true);
    }

    private LineStore() {
    }

    /**
     * Hands each line of {@code file} with {@code fields} fields to {@code record}; a missing file reads as empty, and a
     * file that cannot be read, or a line the record rejects, ends that file's read with a warning.
     */
    public static void load(final Plugin plugin, final Path file, final int fields, final Consumer<String[]> record) {
        if (!Files.exists(file)) {
            return;
        }
        try {
            SaveLines.read(Files.readAllLines(file, StandardCharsets.UTF_8), fields, record);
        } catch (final IOException | RuntimeException e) {
            plugin.getLogger().warning("Could not read " + file + ": " + e);
        }
    }

    /** Replaces {@code file} with {@code text}, written later on the save thread; failures are logged. */
    public static void write(final Plugin plugin, final Path file, final CharSequence text) {
        final String content = text.toString();
        WRITER.execute(() -> {
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, content, StandardCharsets.UTF_8);
            } catch (final IOException | RuntimeException e) {
                plugin.getLogger().warning("Could not write " + file + ": " + e);
            }
        });
    }

    /** Returns once every write asked for so far is on disk. */
    public static void flush() {
        try {
            // The queue is in order, so this empty task ends after every earlier write.
            WRITER.submit(() -> { }).get();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
