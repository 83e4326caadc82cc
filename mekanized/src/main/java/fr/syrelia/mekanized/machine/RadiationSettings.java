package fr.syrelia.mekanized.machine;

/**
 * Tunable radiation settings: the world background, source decay and pruning, dose decay,
 * and the exposure thresholds.
 */
public final class RadiationSettings {

    /**
     * Stock values that reset() restores.
     */
    public static final double DEFAULT_BACKGROUND = 1e-7;
    public static final double DEFAULT_SOURCE_DECAY_PER_SECOND = 0.995;
    public static final double DEFAULT_MIN_SOURCE = 1e-6;
    public static final double DEFAULT_DOSE_DECAY_PER_SECOND = 0.999;
    /**
     * The thresholds are checked independently with >=, so a dose past a higher tier also meets
     * the lower ones when kept in ascending order.
     */
    public static final double DEFAULT_SICKNESS_DOSE = 1.0;
    public static final double DEFAULT_DAMAGE_DOSE = 10.0;
    public static final double DEFAULT_LETHAL_DOSE = 100.0;

    /** Ambient background level. */
    public static volatile double background = DEFAULT_BACKGROUND;

    /** Each active source keeps this fraction of its strength per second. */
    public static volatile double sourceDecayPerSecond = DEFAULT_SOURCE_DECAY_PER_SECOND;

    /** Sources that fall below this strength are pruned from the map. */
    public static volatile double minSource = DEFAULT_MIN_SOURCE;

    /** Each second this fraction of the accumulated dose is kept. */
    public static volatile double doseDecayPerSecond = DEFAULT_DOSE_DECAY_PER_SECOND;

    /** Dose thresholds (Sv), the consequence tiers. */
    public static volatile double sicknessDose = DEFAULT_SICKNESS_DOSE;
    public static volatile double damageDose = DEFAULT_DAMAGE_DOSE;
    public static volatile double lethalDose = DEFAULT_LETHAL_DOSE;

    private RadiationSettings() { }

    /** Back to the stock settings. */
    public static void reset() {
        // Resets only the settings. Existing sources in Radiation stay as they are.
        background = DEFAULT_BACKGROUND;
        sourceDecayPerSecond = DEFAULT_SOURCE_DECAY_PER_SECOND;
        minSource = DEFAULT_MIN_SOURCE;
        doseDecayPerSecond = DEFAULT_DOSE_DECAY_PER_SECOND;
        sicknessDose = DEFAULT_SICKNESS_DOSE;
        damageDose = DEFAULT_DAMAGE_DOSE;
        lethalDose = DEFAULT_LETHAL_DOSE;
    }
}
