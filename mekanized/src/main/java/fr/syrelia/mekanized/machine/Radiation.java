package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;

/**
 * The radiation contract: per-chemical radioactivity, radiation sources, exposure math,
 * and the thresholds that decide what a dose does.
 *
 * <p>Radioactivity comes from the chemical type; the ambient level is the world background
 * plus a distance-attenuated sum over every active source ({@code source / max(1, distance²)});
 * dose accumulates with shielding and decays over time. Pure math, fed by the settings.
 */
public final class Radiation {

    /** Chemical base id → radioactivity. */
    public static final Map<String, Double> RADIOACTIVITY = Map.of(
        "nuclear_waste", 0.01, "spent_nuclear_waste", 0.01, "fissile_fuel", 0.01,
        "polonium", 0.05, "plutonium", 0.02,
        "uranium_oxide", 0.001, "uranium_hexafluoride", 0.001);

    /** Active sources by position: released by holders, decayed and pruned each second. */
    private static final Map<WorldPosition, Double> SOURCES = new ConcurrentHashMap<>();

    /** The capacity of the radioactive waste barrel's tank. */
    public static final long BARREL_CAPACITY = 512_000L;

    private Radiation() { }

    /** The live source map. */
    @NotNull
    public static Map<WorldPosition, Double> sources() {
        return SOURCES;
    }

    /** The radioactivity of a chemical variant (0 for everything else). */
    public static double radioactivity(@NotNull ResourceVariant variant) {
        if (variant.category() != MekanizedContent.CHEMICAL) {
            return 0.0;
        }
        // Looked up by the key's value only, so the namespace is ignored.
        return RADIOACTIVITY.getOrDefault(variant.type().key().value(), 0.0);
    }

    /** Release a source (added on top of any existing one at that position). */
    public static void release(@NotNull WorldPosition at, double strength) {
        // Zero and negative strengths are dropped. A second release at the same position adds to
        // the first.
        if (strength > 0.0) {
            SOURCES.merge(at, strength, Double::sum);
        }
    }

    /**
     * The radiation level at a position: background plus the attenuated sum of every active
     * source in the same world.
     */
    public static double levelAt(@NotNull Key world, double x, double y, double z) {
        double level = RadiationSettings.background;
        for (Map.Entry<WorldPosition, Double> source : SOURCES.entrySet()) {
            WorldPosition at = source.getKey();
            if (!at.world().equals(world)) {
                continue;
            }
            // The +0.5 measures from the block centre. Squared distance is floored at 1: a source
            // of 4 at distance 3 adds 4/9, about 0.44, and within one block it adds the full 4.
            double dx = at.position().x() + 0.5 - x;
            double dy = at.position().y() + 0.5 - y;
            double dz = at.position().z() + 0.5 - z;
            level += source.getValue() / Math.max(1.0, dx * dx + dy * dy + dz * dz);
        }
        return level;
    }

    /** One second of decay and pruning. */
    public static void decay() {
        // Decay first, then prune. At 0.995 per second a source of 1 falls below 1e-6 after about
        // 2756 seconds.
        SOURCES.replaceAll((at, strength) -> strength * RadiationSettings.sourceDecayPerSecond);
        SOURCES.values().removeIf(strength -> strength < RadiationSettings.minSource);
    }

    /** The presentation scale a level maps to (in Sv). */
    public enum Severity { LOW, MEDIUM, HIGH }

    /** Scale thresholds: low below 0.1 Sv, medium below 1 Sv, high above. */
    @NotNull
    public static Severity severity(double sieverts) {
        // Exactly 0.1 is MEDIUM and exactly 1.0 is HIGH.
        return sieverts < 0.1 ? Severity.LOW : sieverts < 1.0 ? Severity.MEDIUM : Severity.HIGH;
    }

    /** Total shielding of the worn gear, clamped to 0-1. */
    public static double shielding(@NotNull List<Double> protections) {
        double shielded = 0.0;
        for (double protection : protections) {
            shielded += protection;
        }
        // The sum is clamped, so two pieces of 0.6 give full shielding of 1.0.
        return Math.clamp(shielded, 0.0, 1.0);
    }

    /**
     * One second of dose accumulation: the decayed current dose plus the level, attenuated by
     * shielding, divided by 3600.
     */
    public static double nextDose(double dose, double level, double shielding) {
        // The level is per hour, spread over 3600 seconds. For example, dose 0, level 3600 and
        // shielding 0.5 give 0.5.
        return dose * RadiationSettings.doseDecayPerSecond + level * (1.0 - shielding) / 3600.0;
    }

    /** Whether a dose causes sickness. */
    public static boolean causesSickness(double dose) {
        return dose >= RadiationSettings.sicknessDose;
    }

    /** Whether a dose causes damage. */
    public static boolean causesDamage(double dose) {
        return dose >= RadiationSettings.damageDose;
    }

    /** Whether a dose is lethal. */
    public static boolean isLethal(double dose) {
        return dose >= RadiationSettings.lethalDose;
    }

    /** The rendering: the largest unit keeping the value at or above 1.
     *
     * <p>Always two decimals and never scientific notation.
     *
     * @param sieverts the dose in sieverts
     * @param suffix the unit suffix ({@code /hr} or empty)
     * @return the formatted reading, e.g. {@code 1.25 mSv/hr}
     */
    @NotNull
    public static String format(double sieverts, @NotNull String suffix) {
        String[] units = {"Sv", "mSv", "\u03bcSv", "nSv"};
        double value = sieverts;
        int unit = 0;
        // Scaling stops at nSv, so 0 prints as "0.00 nSv". For example, 0.00125 prints as "1.25
        // mSv".
        while (unit < units.length - 1 && Math.abs(value) < 1.0) {
            value *= 1000.0;
            unit++;
        }
        return String.format(Locale.ROOT, "%.2f %s%s", value, units[unit], suffix);
    }

    static void register(RegistrationContext context) {
        ResourcePredicate radioactive = MekanizedRegistry.IS_CHEMICAL.and(
            (variant, tags) -> radioactivity(variant) > 0);
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("radioactive_waste_barrel"))
            .storage(StorageDefinition.tank("waste", BARREL_CAPACITY).filter(radioactive))
            .port(PortDefinition.builder("waste", "waste").direction(PortDirection.INPUT)
                .filter(radioactive).group("chemical").build())
            .behavior(barrel())
            .build());
    }

    /** How much of the barrel contents decays per second. */
    public static final ConfigKey<Long> BARREL_DECAY = ConfigKey.whole(
        "decay-per-second", 1L, 0L, 1_000_000_000_000L).clamped();

    /** The barrel behaviour: its contents decay a little every second. */
    @NotNull
    static MachineBehavior.Factory barrel() {
        // Each wake decays only the first non-empty view. The transaction commits even when
        // nothing was taken, and the machine shows active only when something was. It wakes every
        // 20 ticks, once a second.
        return type -> context -> {
            boolean decayed = false;
            try (Transaction transaction = context.transactions().openOuter()) {
                for (StorageView view : context.storage("waste").views()) {
                    if (!view.isEmpty()) {
                        decayed = context.storage("waste").extract(view.variant(),
                            context.options().get(BARREL_DECAY), transaction) > 0;
                        break;
                    }
                }
                transaction.commit();
            }
            context.setActive(decayed);
            context.wakeIn(20);
        };
    }
}
