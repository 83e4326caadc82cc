package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.world.WorldPosition;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.function.Consumer;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Line codecs for state persisted as pipe-separated text.
 *
 * <p>A record is one line, fields separated by {@code '|'}. Splitting, length checking
 * and the recurring position arithmetic live here.
 */
public final class SaveLines {

    /** Fields every chunk-loader line carries. */
    public static final int CHUNK_LOADER_FIELDS = 5;
    /** Fields a radiation-source line carries. */
    public static final int RADIATION_FIELDS = 5;
    /** Fields every teleporter line carries. */
    public static final int TELEPORTER_FIELDS = 6;
    /** Fields every entangloporter line carries. */
    public static final int ENTANGLOPORTER_FIELDS = 5;

    private SaveLines() {
    }

    /**
     * Splits each line and hands its fields to the parser; lines with the wrong
     * field count are skipped.
     */
    public static void read(@NotNull Iterable<String> lines, int fields, @NotNull Consumer<String[]> record) {
        for (String line : lines) {
            // Java's split drops trailing empty fields, so a line ending in an empty field comes
            // up short and is skipped. An empty line yields one field.
            String[] parts = line.split("\\|");
            if (parts.length != fields) {
                continue;
            }
            // Parse errors thrown by the record consumer are not caught here. A malformed number stops
            // the read of this file at that line; LineStore.load logs it.
            record.accept(parts);
        }
    }

    /** Decodes a world position stored as four consecutive fields. */
    @NotNull
    public static WorldPosition readPosition(@NotNull String[] parts, int from) {
        // Fields from..from+3 are world, x, y, z. The world must be a valid key string and the
        // coordinates plain ints.
        return WorldPosition.of(Key.key(parts[from]),
                Integer.parseInt(parts[from + 1]),
                Integer.parseInt(parts[from + 2]),
                Integer.parseInt(parts[from + 3]));
    }

    /** Appends a position as {@code world|x|y|z} and returns the builder. */
    @NotNull
    public static StringBuilder appendPosition(@NotNull StringBuilder text, @NotNull WorldPosition position) {
        return text.append(position.world().asString()).append('|')
                .append(position.position().x()).append('|')
                .append(position.position().y()).append('|')
                .append(position.position().z());
    }

    /** Serializes a chunk loader as {@code world|x|y|z|radius}. */
    @NotNull
    public static String chunkLoader(@NotNull WorldPosition position, int radius) {
        // The radius is field 4, which readChunkLoader reads back.
        return appendPosition(new StringBuilder(), position).append('|').append(radius).append('\n').toString();
    }

    /** Restores a {@link #chunkLoader} line into {@link ChunkLoaders}. */
    public static void readChunkLoader(@NotNull String[] parts) {
        ChunkLoaders.loaders().put(readPosition(parts, 0), Integer.parseInt(parts[4]));
    }

    /** Serializes a radiation source as {@code world|x|y|z|strength}. */
    @NotNull
    public static String radiationSource(@NotNull WorldPosition position, double strength) {
        // Locale.ROOT forces a dot separator so Double.parseDouble reads it back in any locale.
        // %.9g keeps 9 significant digits, so 0.5 is written as 0.500000000 and very large or
        // small values use an exponent.
        return appendPosition(new StringBuilder(), position).append('|')
                .append(String.format(Locale.ROOT, "%.9g", strength)).append('\n').toString();
    }

    /** Restores a {@link #radiationSource} line into {@link Radiation}. */
    public static void readRadiationSource(@NotNull String[] parts) {
        Radiation.sources().put(readPosition(parts, 0), Double.parseDouble(parts[4]));
    }

    /** Serializes a teleporter as {@code frequency|world|x|y|z|formed}. */
    @NotNull
    public static String teleporter(@NotNull WorldPosition position, @NotNull Frequencies.Teleporter teleporter) {
        StringBuilder text = new StringBuilder()
                .append(teleporter.frequency().replace("|", "")).append('|');
        return appendPosition(text, position).append('|').append(teleporter.formed()).append('\n').toString();
    }

    /** Restores a {@link #teleporter} line into {@link Frequencies}. */
    public static void readTeleporter(@NotNull String[] parts) {
        // The frequency is field 0, so the position starts at field 1. Anything but "true" in
        // field 5, ignoring case, reads as not formed.
        Frequencies.teleporters().put(readPosition(parts, 1),
                new Frequencies.Teleporter(parts[0], Boolean.parseBoolean(parts[5])));
    }

    /** The contents of one stored entangloporter as it crosses the line format. */
    public record Stored(@NotNull String frequency, @NotNull String channel, boolean item,
                         @NotNull String payload, long amount) {
    }

    /** Serializes a stored entangloporter channel as {@code <b64 frequency>|channel|kind|payload|amount}. */
    @NotNull
    public static String entangloporter(@NotNull Stored stored) {
        // Base64 lets any frequency text, including '|', survive as one field. Channel and payload
        // are written raw, so a '|' in either gives more than five fields and read skips the line.
        String name = Base64.getEncoder().encodeToString(stored.frequency().getBytes(StandardCharsets.UTF_8));
        return name + "|" + stored.channel() + "|" + (stored.item() ? "i" : "k") + "|" + stored.payload() + "|" + stored.amount() + "\n";
    }

    /** Decodes one entangloporter line read by {@link #read}. */
    @NotNull
    public static Stored readEntangloporter(@NotNull String[] parts) {
        String frequency = new String(Base64.getDecoder().decode(parts[0]), StandardCharsets.UTF_8);
        // "i" means an item. Any other kind, including the "k" written above, reads as non-item.
        return new Stored(frequency, parts[1], parts[2].equals("i"), parts[3], Long.parseLong(parts[4]));
    }
}
