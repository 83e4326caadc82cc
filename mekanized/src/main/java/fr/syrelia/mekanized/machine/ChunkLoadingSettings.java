/*
 * Holds the stabilizer's radius cap as a mutable volatile static, which reset() restores to 2.
 */
package fr.syrelia.mekanized.machine;

public final class ChunkLoadingSettings {

    public static final int DEFAULT_MAX_RADIUS = 2;

    /** Cap on stabilizer chunk-loading radius. */
    public static volatile int maxRadius = DEFAULT_MAX_RADIUS;

    private ChunkLoadingSettings() {}

    public static void reset() {
        maxRadius = DEFAULT_MAX_RADIUS;
    }
}
