// Stand-in for MachineEngine: the online players' data (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.data.VersionedCodec;
import fr.syrelia.machineengine.api.player.MachinePlayer;
import fr.syrelia.machineengine.api.player.PlayerDataKey;
import fr.syrelia.machineengine.api.player.PlayerSetting;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;
import java.util.logging.Level;

/**
 * A {@link MachinePlayer} per online player: persistent keys in {@code players/<uuid>.yml} (legacy values imported
 * once), resetOnDeath keys reset on death, saved on quit and disable.
 */
public final class Players {

    private static final Map<UUID, Boolean> DEAD = new HashMap<>();
    private static Path folder = Path.of("players");

    private Players() {
    }

    /** Where the players' files go (the engine plug-in's data folder). */
    public static void enable(final Path dataFolder) {
        folder = dataFolder.resolve("players");
        DEAD.clear();
        Bukkit.getOnlinePlayers().forEach(Players::join);
    }

    /** Loads the player's data (their saved values, then any legacy ones) and makes it findable. */
    public static void join(final Player player) {
        final PlayerData data = new PlayerData();
        final Map<String, String> saved = read(player.getUniqueId());
        final PersistentDataContainer legacy = player.getPersistentDataContainer();
        for (final PlayerDataKey<?> key : Engine.registries().playerData) {
            load(data, key, saved.get(key.key().asString()), legacy);
        }
        for (final PlayerSetting<?> setting : Engine.registries().playerSettings) {
            final String text = saved.get("setting." + setting.key().asString());
            if (text != null) {
                data.settings.put(setting.key().asString(), setting.defaultValue() instanceof Boolean ? Boolean.valueOf(text) : text);
            }
        }
        Engine.playerData().put(player.getUniqueId(), data);
    }

    private static <T> void load(final PlayerData data, final PlayerDataKey<T> key, final String text,
                                 final PersistentDataContainer legacy) {
        if (key.codec() != null && text != null) {
            data.values.put(key.key().asString(), key.codec().codec().decode(text));
        }
        final NamespacedKey old = key.legacyPdcKey() == null ? null : NamespacedKey.fromString(key.legacyPdcKey());
        if (old != null && legacy.has(old)) {
            data.values.put(key.key().asString(), legacy.get(old, key.legacyPdcType()));
            legacy.remove(old);
        }
    }

    /** Each tick: resets what a death resets, and saves and forgets the players who left. */
    public static void tick() {
        final Map<UUID, Player> online = new HashMap<>();
        Bukkit.getOnlinePlayers().forEach(player -> online.put(player.getUniqueId(), player));
        for (final UUID id : Map.copyOf(Engine.playerData()).keySet()) {
            final Player player = online.get(id);
            if (player == null || !player.isOnline()) {
                save(id);
                Engine.playerData().remove(id);
                DEAD.remove(id);
                continue;
            }
            final boolean dead = player.isDead();
            if (dead && !DEAD.getOrDefault(id, false)) {
                final PlayerData data = (PlayerData) Engine.playerData().get(id);
                for (final PlayerDataKey<?> key : Engine.registries().playerData) {
                    if (key.isResetOnDeath()) {
                        data.reset(key);
                    }
                }
            }
            DEAD.put(id, dead);
        }
    }

    /** Saves every loaded player's persistent data. */
    public static void saveAll() {
        Engine.playerData().keySet().forEach(Players::save);
    }

    private static void save(final UUID id) {
        if (!(Engine.playerData().get(id) instanceof PlayerData data)) {
            return;
        }
        final Map<String, String> lines = new LinkedHashMap<>();
        for (final PlayerDataKey<?> key : Engine.registries().playerData) {
            encode(lines, key, data);
        }
        data.settings.forEach((setting, value) -> lines.put("setting." + setting, String.valueOf(value)));
        try {
            Files.createDirectories(folder);
            Files.writeString(folder.resolve(id + ".yml"), new Yaml().dump(lines));
        } catch (IOException e) {
            Engine.logger().log(Level.WARNING, "Could not save the data of player " + id, e);
        }
    }

    private static <T> void encode(final Map<String, String> lines, final PlayerDataKey<T> key, final PlayerData data) {
        final VersionedCodec<T> codec = key.codec();
        if (codec != null && data.values.containsKey(key.key().asString())) {
            lines.put(key.key().asString(), codec.codec().encode(data.get(key)));
        }
    }

    private static Map<String, String> read(final UUID id) {
        final Path file = folder.resolve(id + ".yml");
        if (!Files.isRegularFile(file)) {
            return Map.of();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            final Map<String, String> lines = new HashMap<>();
            if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                map.forEach((key, value) -> lines.put(String.valueOf(key), String.valueOf(value)));
            }
            return lines;
        } catch (IOException | RuntimeException e) {
            Engine.logger().log(Level.WARNING, "Could not read the data of player " + id, e);
            return Map.of();
        }
    }

    /** One player's values by key id; unset ones read as the key's default. */
    private static final class PlayerData implements MachinePlayer {

        private final Map<String, Object> values = new HashMap<>();
        private final Map<String, Object> settings = new HashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(final PlayerDataKey<T> key) {
            return (T) values.getOrDefault(key.key().asString(), key.defaultValue());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(final PlayerSetting<T> setting) {
            return (T) settings.getOrDefault(setting.key().asString(), setting.defaultValue());
        }

        @Override
        public <T> void set(final PlayerDataKey<T> key, final T value) {
            values.put(key.key().asString(), value);
        }

        @Override
        public <T> T update(final PlayerDataKey<T> key, final UnaryOperator<T> change) {
            final T value = change.apply(get(key));
            set(key, value);
            return value;
        }

        @Override
        public <T> void reset(final PlayerDataKey<T> key) {
            values.remove(key.key().asString());
        }
    }
}
