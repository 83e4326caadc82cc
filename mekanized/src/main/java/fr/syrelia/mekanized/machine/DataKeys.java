package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.data.Codec;
import fr.syrelia.machineengine.api.data.Codecs;
import fr.syrelia.machineengine.api.data.VersionedCodec;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.mekanized.MekanizedContent;

import org.jetbrains.annotations.Nullable;

/**
 * Machine data keys shared by the machine lines, and the parsing of the text values menus store in them.
 * <p>
 * Each key's codec is filed under {@code mekanized:<name>}; the name is also the data name menus use.
 */
public final class DataKeys {

    /** Whether the machine is switched on. */
    public static final MachineDataKey<Boolean> RUNNING = bool("running", false);
    /** The status line a menu shows. */
    public static final MachineDataKey<String> STATUS = string("status", "");

    private DataKeys() {
    }

    /** A text value. */
    public static MachineDataKey<String> string(final String name, final String defaultValue) {
        return key(name, Codecs.STRING, defaultValue);
    }

    /** A whole number, 0 by default. */
    public static MachineDataKey<Long> number(final String name) {
        return number(name, 0L);
    }

    public static MachineDataKey<Long> number(final String name, final long defaultValue) {
        return key(name, Codecs.LONG, defaultValue);
    }

    public static MachineDataKey<Boolean> bool(final String name, final boolean defaultValue) {
        return key(name, Codecs.BOOL, defaultValue);
    }

    /** The text as an int within [min, max]; the fallback when it is not a number. */
    public static int parseInt(@Nullable final String text, final int fallback, final int min, final int max) {
        return (int) parseLong(text, fallback, min, max);
    }

    /** The text as a long within [min, max]; the fallback when it is not a number. */
    public static long parseLong(@Nullable final String text, final long fallback, final long min, final long max) {
        long value;
        try {
            value = Long.parseLong(text == null ? "" : text.trim());
        } catch (final NumberFormatException e) {
            value = fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    /** The text as a double within [min, max]; the fallback when it is not a finite number. */
    public static double parseDouble(@Nullable final String text, final double fallback, final double min,
                                     final double max) {
        double value;
        try {
            value = Double.parseDouble(text == null ? "" : text.trim());
        } catch (final NumberFormatException e) {
            value = fallback;
        }
        if (!Double.isFinite(value)) {
            value = fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    private static <T> MachineDataKey<T> key(final String name, final Codec<T> codec, final T defaultValue) {
        return MachineDataKey.of(name, VersionedCodec.builder(MekanizedContent.key(name), codec).build(), defaultValue);
    }
}
