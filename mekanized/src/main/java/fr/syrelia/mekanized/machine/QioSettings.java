package fr.syrelia.mekanized.machine;

/**
 * Tunable QIO storage settings: the array's kind capacity.
 */
public final class QioSettings {

    /**
     * The value reset() restores to arrayKinds.
     */
    public static final int DEFAULT_ARRAY_KINDS = 1_024;

    /** The kind capacity given to every array. */
    public static volatile int arrayKinds = DEFAULT_ARRAY_KINDS;

    private QioSettings() { }

    /** Back to the stock settings. */
    public static void reset() {
        arrayKinds = DEFAULT_ARRAY_KINDS;
    }
}
