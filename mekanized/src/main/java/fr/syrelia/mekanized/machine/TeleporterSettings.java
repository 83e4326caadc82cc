/*
 * Holds teleporter costs and cooldown as public volatile statics that any code can overwrite at
 * runtime, each starting at its DEFAULT_ constant.
 */
package fr.syrelia.mekanized.machine;

/** Runtime-mutable teleporter costs and cooldown, with their defaults. */
public final class TeleporterSettings {
    public static final long DEFAULT_BASE_COST = 1_000L;
    public static final long DEFAULT_COST_PER_BLOCK = 10L;
    public static final long DEFAULT_OTHER_WORLD_COST = 100_000L;
    public static final long DEFAULT_COOLDOWN_MS = 3_000L;

    public static volatile long baseCost = DEFAULT_BASE_COST;
    public static volatile long costPerBlock = DEFAULT_COST_PER_BLOCK;
    public static volatile long otherWorldCost = DEFAULT_OTHER_WORLD_COST;
    public static volatile long cooldownMs = DEFAULT_COOLDOWN_MS;

    private TeleporterSettings() {
    }

    /** Resets all settings to their defaults. */
    public static void reset() {
        // Restores the four fields one write at a time, so a concurrent reader may see a mix of
        // old and default values.
        baseCost = DEFAULT_BASE_COST;
        costPerBlock = DEFAULT_COST_PER_BLOCK;
        otherWorldCost = DEFAULT_OTHER_WORLD_COST;
        cooldownMs = DEFAULT_COOLDOWN_MS;
    }
}
