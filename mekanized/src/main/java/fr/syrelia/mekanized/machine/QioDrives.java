package fr.syrelia.mekanized.machine;

import fr.syrelia.mekanized.MekanizedContent;

import java.util.Map;
import java.util.function.Function;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * QIO drive capacities, keyed by drive item. The resolver is pluggable and falls back to the
 * stock tiers.
 */
public final class QioDrives {

    /** One drive tier's limits. */
    public record Limits(long items, long kinds) { }

    /** The stock capacities. */
    public static final Map<Key, Limits> DEFAULTS = Map.of(
        MekanizedContent.key("qio_drive_base"), new Limits(16_000L, 128L),
        MekanizedContent.key("qio_drive_hyper_dense"), new Limits(128_000L, 256L),
        MekanizedContent.key("qio_drive_time_dilating"), new Limits(1_048_000L, 1_024L),
        MekanizedContent.key("qio_drive_supermassive"), new Limits(16_000_000L, 8_192L));

    /**
     * Starts on the stock tiers. An unknown key resolves to null.
     */
    private static volatile Function<Key, @Nullable Limits> access = DEFAULTS::get;

    private QioDrives() { }

    /** The limits of a drive item, or null when it is not a known drive. */
    @Nullable
    public static Limits of(@NotNull Key item) {
        return access.apply(item);
    }

    /** Install the drive resolver (null reverts to the stock tiers). */
    public static void setAccess(@Nullable Function<Key, @Nullable Limits> value) {
        // Null brings back the stock tiers rather than leaving no resolver.
        access = value == null ? DEFAULTS::get : value;
    }
}
