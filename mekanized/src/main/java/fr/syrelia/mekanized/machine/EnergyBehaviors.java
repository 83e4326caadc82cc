package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.error.MachineError;
import fr.syrelia.machineengine.api.item.ItemResources;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineEnvironment;
import fr.syrelia.machineengine.api.machine.PushResult;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Energy behaviors: fuel and gas generators, solar panels, wind turbines and energy cubes.
 */
public final class EnergyBehaviors {

	public static final String ENERGY = "energy";

	/**
	 * Compares the type by identity, not by equality.
	 */
	private static final Predicate<ResourceVariant> IS_ENERGY = v -> v.type() == MekanizedContent.ENERGY;

	/** Ticks of one fuel left burning; resumes without re-paying. */
	public static final MachineDataKey<Long> BURN = DataKeys.number("burn");

	private EnergyBehaviors() {}

	/** A burn-time fuel: what it is, and how many ticks one item buys. */
	public record Fuel(@NotNull ResourcePredicate predicate, long ticks) {

		public static Fuel item(String id, long ticks) {
			return new Fuel(Items.ofItem(Key.key(id)), ticks);
		}

		public static Fuel tag(String tag, long ticks) {
			return new Fuel(Items.inTag(Key.key(tag)), ticks);
		}
	}

	/** Furnace fuels and their burn times, in ticks. */
	public static final List<Fuel> FURNACE_FUELS = List.of(
		Fuel.item("minecraft:coal", 1600),
		Fuel.item("minecraft:charcoal", 1600),
		Fuel.item("minecraft:coal_block", 16000),
		Fuel.item("minecraft:blaze_rod", 2400),
		Fuel.item("minecraft:dried_kelp_block", 4000),
		Fuel.tag("minecraft:logs", 300),
		Fuel.tag("minecraft:planks", 300),
		Fuel.tag("minecraft:wooden_slabs", 150),
		Fuel.item("minecraft:stick", 100),
		Fuel.item("minecraft:bamboo", 50),
		// charcoal and coal dusts burn like their source
		Fuel.tag("c:dusts/charcoal", 1600),
		Fuel.tag("c:dusts/coal", 1600)
	);

	/**
	 * Burn fuels for {@code energy-per-tick} joules per tick, drawing one fuel item at a time from
	 * {@code fuel}. A generator stalls — with a reason — when nothing burns or the tick does not fit.
	 */
	public static @NotNull MachineBehavior.Factory fuelGenerator(@NotNull String fuel, long defaultJoulesPerTick,
																 @NotNull List<Fuel> fuels) {
		// Clamped to the range 0 to 10^12 J per tick.
		final ConfigKey<Long> key = ConfigKey.whole("energy-per-tick", defaultJoulesPerTick, 0L, 1_000_000_000_000L)
			.clamped();
		return type -> context -> {
			final long joulesPerTick = context.options().get(key);
			// Pushes up to two ticks' output before producing, so the buffer can drain faster than
			// it fills. For example, 50 J/t pushes up to 100 J.
			pushAround(context, joulesPerTick * 2);
			// The remaining burn is kept in machine data, so a stall never loses fuel already paid
			// for.
			long burn = context.get(BURN);
			if (burn <= 0) {
				// A new item is drawn only once the previous burn reaches 0. Coal, for example,
				// buys 1600 ticks.
				burn = consumeFuel(context, fuel, fuels);
				if (burn <= 0) {
					context.setActive(false);
					context.waitForInput();
					return;
				}
			}
			// Any non-zero insert counts as success, so a partly full buffer still spends a full
			// tick of burn.
			if (!insertEnergy(context, joulesPerTick)) {
				// Saves the burn, including a just-consumed item, so it is not lost while the
				// buffer is full.
				context.set(BURN, burn);
				context.setActive(false);
				context.block(new MachineError.TransferRejected("the energy buffer is full", null), 20);
				return;
			}
			context.set(BURN, burn - 1);
			context.setActive(true);
		};
	}

	/** Produces {@code energy-per-tick} in daylight under open sky, a fifth of it in rain. */
	public static @NotNull MachineBehavior.Factory solar(long defaultJoulesPerTick) {
		final ConfigKey<Long> key = ConfigKey.whole("energy-per-tick", defaultJoulesPerTick, 0L, 1_000_000_000_000L)
			.clamped();
		return type -> context -> {
			final long joulesPerTick = context.options().get(key);
			final MachineEnvironment environment = context.environment();
			// Integer division: 50 J/t in rain gives 10, and anything under 5 J/t gives 0 in rain.
			long rate = !environment.skyVisible() || !environment.daytime()
				? 0
				: environment.raining() ? joulesPerTick / 5 : joulesPerTick;
			// one second's worth, credited at once; the machine then wakes again in 20 ticks
			final boolean produced = rate > 0 && insertEnergy(context, rate * 20);
			context.setActive(produced);
			// Pushes up to 40 ticks' output per wake, twice the 20 ticks credited.
			pushAround(context, joulesPerTick * 40);
			context.wakeIn(20);
		};
	}

	/**
	 * The turbine: more at higher altitude, and none without a view of the sky.
	 */
	public static @NotNull MachineBehavior.Factory wind(long defaultMaxJoulesPerTick) {
		final ConfigKey<Long> key = ConfigKey.whole("max-energy-per-tick", defaultMaxJoulesPerTick,
			0L, 1_000_000_000_000L).clamped();
		return type -> context -> {
			final long maxJoulesPerTick = context.options().get(key);
			final int y = context.machine().position().position().y();
			// linear from no output at y 24 to the full rate at y 255
			double height = Math.max(0, Math.min(1, (y - 24) / (double) (255 - 24)));
			final long rate = context.environment().skyVisible()
				? (long) (maxJoulesPerTick * height)
				: 0;
			// one second's worth, credited at once, like the solar panel
			final boolean produced = rate > 0 && insertEnergy(context, rate * 20);
			context.setActive(produced);
			pushAround(context, maxJoulesPerTick * 40);
			context.wakeIn(20);
		};
	}

	/** Consume one fuel item, returning its burn ticks (0 if none fit). */
	static long consumeFuel(MachineContext context, String storage, List<Fuel> fuels) {
		final ResourceHandler slot = context.storage(storage);
		for (StorageView view : slot.views()) {
			if (view.isEmpty()) {
				continue;
			}
			for (Fuel fuel : fuels) {
				// Fuels are tried in list order, so the first matching entry sets the burn time
				// for an item.
				if (!fuel.predicate().test(view.variant(), context.tags())) {
					continue;
				}
				try (Transaction transaction = context.transactions().openOuter()) {
					// Takes exactly one item per call, never a stack.
					if (slot.extract(view.variant(), 1, transaction) != 1) {
						return 0;
					}
					transaction.commit();
					return fuel.ticks();
				}
			}
		}
		return 0;
	}

	private static boolean insertEnergy(MachineContext context, long joules) {
		try (Transaction transaction = context.transactions().openOuter()) {
			final long inserted = context.storage(ENERGY).insert(MekanizedContent.ENERGY.variant(), joules, transaction);
			// A partial insert is committed, and only a zero insert reports failure.
			if (inserted <= 0) {
				return false;
			}
			transaction.commit();
			return true;
		}
	}

	private static void pushAround(MachineContext context, long limit) {
		long left = limit;
		for (RelativeSide side : RelativeSide.values()) {
			// Sides are tried in enum order, so earlier sides get first share of the limit.
			if (left <= 0) {
				return;
			}
			left -= context.push(side, ENERGY, IS_ENERGY, left).moved();
		}
	}

	/**
	 * The energy cube: pushes from its {@code energy} buffer out of its front and charges a
	 * {@code charge} stack, both up to the {@code out} port rate. With {@code creative} it keeps its
	 * buffer full. It sleeps when nothing moved.
	 */
	public static @NotNull MachineBehavior.Factory cube(long defaultOutputPerTick, boolean creative) {
		return type -> context -> {
			final long outputPerTick = context.options().portRate("out", defaultOutputPerTick);
			if (creative) {
				// Inserts up to a quarter of Long.MAX_VALUE; the buffer keeps whatever it accepts.
				insertEnergy(context, Long.MAX_VALUE >> 2);
			}
			final PushResult result = context.push(RelativeSide.FRONT, ENERGY, IS_ENERGY, outputPerTick);
			// Charging has its own limit, separate from the push, so a cube can move up to twice
			// the port rate per tick.
			final long charged = ItemResources.transfer(context, "charge", ENERGY,
				MekanizedContent.ENERGY, outputPerTick, false);
			// nothing moved: sleep until woken
			if (result.moved() == 0 && charged == 0) {
				context.sleep();
			}
		};
	}

	/**
	 * Burns one unit per tick of the gas in {@code tank}, priced by its key value in
	 * {@code joulesPerMb}, straight into the energy buffer. A gas not in the table produces nothing.
	 */
	public static @NotNull MachineBehavior.Factory gasBurning(@NotNull String tank, @NotNull Map<String, Long> joulesPerMb) {
		return type -> context -> {
			// A fixed cap of 20,000 J per tick, whatever the gas is worth.
			pushAround(context, 20_000L);
			final ResourceHandler fuel = context.storage(tank);
			// Only the tank's first view is read.
			final StorageView held = fuel.views().getFirst();
			// Looked up by the key's value alone, so gases with the same value share a price
			// whatever their namespace.
			final Long joules = held.isEmpty() ? null : joulesPerMb.get(held.variant().type().key().value());
			if (joules == null) {
				context.setActive(false);
				context.waitForInput();
				return;
			}
			try (Transaction transaction = context.transactions().openOuter()) {
				long made = context.storage(ENERGY).insert(MekanizedContent.ENERGY.variant(), joules, transaction);
				// The energy must fit whole and exactly one unit must be extracted. Otherwise
				// nothing is committed, and either failure is reported as a full buffer.
				if (made < joules || fuel.extract(held.variant(), 1, transaction) != 1) {
					context.setActive(false);
					context.block(new MachineError.TransferRejected("the energy buffer is full", null), 20);
					return;
				}
				transaction.commit();
			}
			context.setActive(true);
		};
	}

	/** Bio fuel items and blocks, by tag. */
	public static final List<Fuel> BIO_FUELS = List.of(
		Fuel.tag("c:fuels/bio", 200),
		Fuel.tag("c:fuels/block/bio", 1800)
	);
}
