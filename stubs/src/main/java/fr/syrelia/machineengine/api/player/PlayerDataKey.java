// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.player;

import fr.syrelia.machineengine.api.data.VersionedCodec;
import net.kyori.adventure.key.Key;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

/**
 * A value kept per player: persistent (saved with the player through its codec) or for the session only; optionally
 * reset on death, imported once from a legacy Bukkit PDC entry, and shown through a formatter.
 */
public final class PlayerDataKey<T> {

    private final Key key;
    private final @Nullable VersionedCodec<T> codec;
    private final T defaultValue;
    private boolean resetOnDeath;
    private @Nullable String legacyPdcKey;
    private @Nullable PersistentDataType<?, T> legacyPdcType;

    private PlayerDataKey(final Key key, final @Nullable VersionedCodec<T> codec, final T defaultValue) {
        this.key = key;
        this.codec = codec;
        this.defaultValue = defaultValue;
    }

    public static <T> PlayerDataKey<T> persistent(final Key id, final VersionedCodec<T> codec, final T def) {
        return new PlayerDataKey<>(id, codec, def);
    }

    public static <T> PlayerDataKey<T> session(final Key id, final T def) {
        return new PlayerDataKey<>(id, null, def);
    }

    public PlayerDataKey<T> resetOnDeath() {
        resetOnDeath = true;
        return this;
    }

    /** Imports the player's legacy PDC value under that key (namespace:value) once, then removes it. */
    public PlayerDataKey<T> migratePdc(final String pdcKey, final PersistentDataType<?, T> type) {
        legacyPdcKey = pdcKey;
        legacyPdcType = type;
        return this;
    }

    public PlayerDataKey<T> display(final Function<T, String> formatter) {
        return this;
    }

    public Key key() {
        return key;
    }

    /** The codec of a persistent key; null for a session key. */
    public @Nullable VersionedCodec<T> codec() {
        return codec;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public boolean isResetOnDeath() {
        return resetOnDeath;
    }

    public @Nullable String legacyPdcKey() {
        return legacyPdcKey;
    }

    public @Nullable PersistentDataType<?, T> legacyPdcType() {
        return legacyPdcType;
    }

    @Override
    public String toString() {
        return key.asString();
    }
}
