package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.config.ConfigSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The plugin configuration, declared as a {@link ConfigSpec}: every key with its default, bounds and comment, and the file's
 * header and section comments.
 */
public final class MekanizedConfig {

    /** Largest value a Joule setting accepts. */
    public static final long MAX = 1_000_000_000_000L;

    /**
     * Must stay above every key: add() runs in the static initializers of the constants below, in
     * declaration order, and needs this list to exist. SPEC comes after all keys, so it is built
     * once every key is in the list.
     */
    private static final List<ConfigKey<?>> KEYS = new ArrayList<>();

    /** The teleporter's base cost and its slope per block traveled in the same world. */
    public static final ConfigKey<Long> TELEPORT_BASE_COST =
            joules("teleporter.base-cost", 1000, "J of any teleport");
    /**
     * With the defaults, a 100-block trip in one world costs 1000 + 10 × 100 = 2000 J.
     */
    public static final ConfigKey<Long> TELEPORT_COST_PER_BLOCK =
            joules("teleporter.cost-per-block", 10, "J more per block travelled in one world");
    public static final ConfigKey<Long> TELEPORT_OTHER_WORLD_COST =
            joules("teleporter.other-world-cost", 100_000, "J of a teleport to another world (distance does not count)");
    /**
     * Bounds 0 to 3600 seconds, with fractions allowed.
     */
    public static final ConfigKey<Double> TELEPORT_COOLDOWN =
            decimal("teleporter.cooldown-seconds", 3, 0, 3600, "seconds a player waits between two teleports");

    /** The radius ceiling the stabilizer accepts, in chunks around its own. */
    public static final ConfigKey<Integer> CHUNK_MAX_RADIUS =
            integer("chunk-loading.max-radius", 2, 0, 8, "chunks around its own a stabilizer can load (0-8); 2 is a 5 x 5 area");

    /** Background radiation, and how released sources fade. */
    public static final ConfigKey<Double> RADIATION_BACKGROUND =
            decimal("radiation.background", 1.0e-7, 0, 1, "Sv/h everywhere");
    /**
     * Half-life is ln 0.5 / ln 0.995 ≈ 138 s ≈ 2.3 minutes. At the 0.5 floor it is one second; at
     * 1 a source never fades.
     */
    public static final ConfigKey<Double> SOURCE_DECAY =
            decimal("radiation.source-decay-per-second", 0.995, 0.5, 1,
                    "a released source keeps this much of its strength each second (0.5-1; half-life about 2.3 minutes)");
    /**
     * At the default decay, a 1 Sv/h source drops below 1e-6 after ln(1e-6) / ln(0.995) ≈ 2756 s,
     * about 46 minutes.
     */
    public static final ConfigKey<Double> MIN_SOURCE =
            decimal("radiation.min-source", 1.0e-6, 0, 1, "Sv/h below which a source is forgotten");

    /** A player's dose and the thresholds of its effects. */
    public static final ConfigKey<Double> DOSE_DECAY =
            decimal("radiation.dose-decay-per-second", 0.999, 0.5, 1,
                    "a player's dose keeps this much each second (0.5-1; half-life about 11 minutes)");
    /**
     * Each threshold is bounded on its own. Nothing keeps sickness ≤ damage ≤ lethal, so an admin
     * can set them out of order.
     */
    public static final ConfigKey<Double> SICKNESS_DOSE =
            decimal("radiation.sickness-dose", 1, 0, 1.0e6, "Sv from which players get hungry");
    public static final ConfigKey<Double> DAMAGE_DOSE =
            decimal("radiation.damage-dose", 10, 0, 1.0e6, "Sv from which players get nauseous, weak and hurt");
    public static final ConfigKey<Double> LETHAL_DOSE =
            decimal("radiation.lethal-dose", 100, 0, 1.0e6, "Sv from which every second does heavy damage");

    /** The digital miner: how much world it looks at per tick for its next block, and how wide it may claim to cover. */
    public static final ConfigKey<Integer> MINER_SCAN =
            integer("digital-miner.scan-per-tick", 2048, 1, 1000000, "positions it looks at per tick for the next block to mine");
    /**
     * The covered side is 2r + 1 blocks: 32 gives 65, 128 gives 257.
     */
    public static final ConfigKey<Integer> MINER_MAX_RADIUS =
            integer("digital-miner.max-radius", 32, 1, 128, "widest radius (1-128); 32 is a 65 x 65 area");

    /** The QIO network; a drive's own capacity is in its item config. */
    public static final ConfigKey<Integer> QIO_ARRAY_KINDS =
            integer("qio.array-kinds", 1024, 1, 16384, "kinds of item a drive array holds at most, whatever its drives (1-16384)");

    /**
     * Menu colors of chemicals and fluids, resource to {@code #RRGGBB}, read when the server starts: restart to apply them.
     * Empty: Mekanism's own colors.
     */
    public static final ConfigKey<Map<String, String>> COLORS =
            add(ConfigKey.map("colors", Map.of())
                    .comment("Menu colors of chemicals and fluids: resource (e.g. steam, or fluid/brine for a fluid) to \"#RRGGBB\".",
                             "Empty: Mekanism's colors. Restart to apply."));

    /** The whole file: its documentation header, its sections and their keys. */
    public static final ConfigSpec SPEC = ConfigSpec.builder()
            .header("Mekanized settings. Read when the server starts: restart to apply changes.",
                    "Defaults are Mekanism's. Recipes (durations, energy per tick, outputs) are edited in",
                    "plugins/MachineEngine/definitions/mekanized/ instead, and reload with the server's recipes.",
                    "Missing settings are added with their defaults when the server starts.",
                    "Each block's and item's own numbers (capacities, rates, costs) are in its CraftEngine config,",
                    "plugins/CraftEngine/resources/mekanized/configuration/: under behavior (blocks) or behaviors (items).")
            .section("teleporter", "The teleporter and the portable teleporter. Costs are Joules; defaults are Mekanism's.")
            .section("chunk-loading", "The dimensional stabilizer. Anchor upgrades always load only the machine's own chunk, for free.")
            .section("radiation", "Radiation (Mekanism's, simplified). Dose and radiation are in Sieverts (Sv, Sv/h).")
            .section("digital-miner", "The digital miner.")
            .section("qio", "The QIO network. What each drive holds is in its item config, an importer's or exporter's rate in its block config.")
            .keys(KEYS)
            .build();

    private MekanizedConfig() {}

    /**
     * Records the key in declaration order, which is the order SPEC receives them.
     */
    private static <T> ConfigKey<T> add(final ConfigKey<T> key) {
        KEYS.add(key);
        return key;
    }

    /**
     * Joule settings accept 0 up to MAX, 10^12 J.
     */
    private static ConfigKey<Long> joules(final String path, final long defaultValue, final String... comment) {
        return whole(path, defaultValue, 0, MAX, comment);
    }

    private static ConfigKey<Long> whole(final String path, final long defaultValue, final long min, final long max,
                                         final String... comment) {
        return add(ConfigKey.whole(path, defaultValue, min, max).clamped().comment(comment));
    }

    /**
     * Same bounds pattern for int settings; min and max are inclusive limits.
     */
    private static ConfigKey<Integer> integer(final String path, final int defaultValue, final int min, final int max,
                                              final String... comment) {
        return add(ConfigKey.integer(path, defaultValue, min, max).clamped().comment(comment));
    }

    private static ConfigKey<Double> decimal(final String path, final double defaultValue, final double min, final double max,
                                             final String... comment) {
        return add(ConfigKey.decimal(path, defaultValue, min, max).clamped().comment(comment));
    }

}
