package fr.syrelia.mekanized.machine;

/**
 * Holds the Digital Miner's scan rate and maximum radius.
 */
public final class DigitalMinerSettings {

	/** Default number of positions scanned per tick. */
	public static final int DEFAULT_SCAN_PER_TICK = 2048;

	/** Default maximum mining radius. */
	public static final int DEFAULT_MAX_RADIUS = 32;

	/** Positions scanned per tick. */
	public static volatile int scanPerTick = DEFAULT_SCAN_PER_TICK;

	/** Maximum mining radius. */
	public static volatile int maxRadius = DEFAULT_MAX_RADIUS;

	private DigitalMinerSettings() {}

	/** Restore the default values. */
	public static void reset() {
		// Each field is volatile, so other threads see the new value on their next read. The two
		// writes are not atomic as a pair.
		scanPerTick = DEFAULT_SCAN_PER_TICK;
		maxRadius = DEFAULT_MAX_RADIUS;
	}
}
