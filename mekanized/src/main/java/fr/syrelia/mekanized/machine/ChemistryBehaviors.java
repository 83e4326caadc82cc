package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.error.MachineError;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.PushResult;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.machineengine.api.world.BlockPosition;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.machineengine.api.world.WorldFluid;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Behaviors of the chemical and fluid machines. */
public final class ChemistryBehaviors {

	/** Mode that turns chemical into fluid. */
	public static final String CONDENSING = "condensing";

	/** Mode that turns fluid into chemical. */
	public static final String DECONDENSING = "decondensing";

	/** The mode the rotary machine is set to. */
	public static final MachineDataKey<String> MODE = DataKeys.string("mode", CONDENSING);

	private ChemistryBehaviors() {
	}

	/**
	 * Each tick pushes the stored resource out of the given side at the configured
	 * {@code out} port rate; creative tanks are topped up first. The machine sleeps
	 * when nothing could be moved.
	 */
	@NotNull
	public static MachineBehavior.Factory tank(@NotNull String storage, @NotNull RelativeSide side,
											   long outputPerTick, boolean creative) {
		// Topping up before the push means a creative tank always pushes from a full store.
		return type -> context -> {
			if (creative) {
				refill(context, storage);
			}
			// A configured "out" port rate overrides outputPerTick.
			PushResult result = context.push(side, storage, resource -> true,
				context.options().portRate("out", outputPerTick));
			if (result.moved() == 0) {
				// Nothing moved: sleep until woken.
				context.sleep();
			}
		};
	}

	/** Fills every non-empty stored resource up to capacity. */
	private static void refill(MachineContext context, String storage) {
		ResourceHandler tank = context.storage(storage);
		for (StorageView view : tank.views()) {
			// Empty views are skipped, so a creative tank only refills what it already holds and
			// stays empty if emptied.
			if (view.isEmpty() || view.amount() >= view.capacity()) {
				continue;
			}
			// Each view is filled and committed in its own transaction, so one failed insert
			// leaves the others filled.
			try (Transaction transaction = context.transactions().openOuter()) {
				tank.insert(view.variant(), view.capacity() - view.amount(), transaction);
				transaction.commit();
			}
		}
	}

	/** Heavy water gained per water block pumped with the filter upgrade installed. */
	public static final ConfigKey<Long> HEAVY_WATER_PER_BLOCK =
		ConfigKey.whole("heavy-water-per-block", 10, 1, 1_000_000).clamped();

	/**
	 * Each cycle takes a source block of the fluid found under the pump and stores it,
	 * provided the energy is there and the tank has room. With the filter upgrade, water
	 * is stored as a configured amount of heavy water instead.
	 */
	@NotNull
	public static MachineBehavior.Factory pump(@NotNull String tank, @NotNull String energyStorage,
											   long defaultEnergy, long defaultTicks, int defaultRange) {
		ConfigKey<Long> energyKey = ConfigKey.whole("energy", defaultEnergy, 0, 1_000_000_000_000L).clamped();
		ConfigKey<Long> ticksKey = ConfigKey.whole("ticks", defaultTicks, 1, 72_000).clamped();
		ConfigKey<Integer> rangeKey = ConfigKey.integer("range", defaultRange, 0, 128).clamped();
		return type -> context -> {
			int range = context.options().get(rangeKey);
			long cost = context.modifiedCost(MekanizedContent.ENERGY, context.options().get(energyKey));
			// Upgrades that shorten the duration can bring it to zero or below; the floor keeps
			// the wake delay at least one tick.
			long delay = Math.max(1, context.modified(StandardModifiers.PROCESS_DURATION,
				context.options().get(ticksKey)));
			BlockPosition below = context.machine().position().position().relative(Direction.DOWN);
			WorldFluid start = context.world().fluidAt(below);
			// A world fluid with no resource type counts as nothing to pump.
			ResourceType fluid = start == null ? null : Fluids.fromWorld(start.fluid());
			if (fluid == null) {
				context.setActive(false);
				// No pumpable fluid below: check again later.
				context.wakeIn(40);
				return;
			}
			ResourceHandler storage = context.storage(tank);
			ResourceHandler power = context.storage(energyStorage);
			long amount = Fluids.bucket();
			ResourceType heavyWater = MekanizedContent.fluid("heavy_water");
			// With the filter upgrade, water is pumped as heavy water.
			if (heavyWater != null && fluid == Fluids.water() && MekanizedRegistry.installed(context, MekanizedRegistry.FILTER_UPGRADE)) {
				fluid = heavyWater;
				amount = context.options().get(HEAVY_WATER_PER_BLOCK);
			}
			// The tank insert, energy payment and block removal share one transaction. Any early
			// return closes it uncommitted, so the fluid and energy are not kept.
			try (Transaction transaction = context.transactions().openOuter()) {
				if (storage.insert(fluid.variant(), amount, transaction) != amount) {
					context.setActive(false);
					// A partial insert also counts as full: the amount must fit entirely.
					context.block(new MachineError.TransferRejected("the tank is full", null), 20);
					return;
				}
				if (!MachineParts.pay(power, cost, transaction)) {
					context.setActive(false);
					context.waitForInput();
					return;
				}
				// The search looks for the world fluid found below, not the heavy water stored.
				BlockPosition source = findSource(context, below, start.fluid(), range);
				// Taking the block is the last fallible step, so once it is removed only the
				// commit remains.
				if (source == null || !context.world().takeFluid(source)) {
					// No source reachable or it could not be taken: nothing is committed,
					// try again later.
					context.setActive(false);
					context.wakeIn(40);
					return;
				}
				transaction.commit();
			}
			context.setActive(true);
			context.wakeIn(delay);
		};
	}

	/**
	 * The nearest source block reachable from {@code start} through blocks of the same fluid,
	 * found breadth-first within {@code range} blocks horizontally and below. The search never
	 * goes above the level of {@code start}.
	 */
	@Nullable
	private static BlockPosition findSource(MachineContext context, BlockPosition start, Key fluid, int range) {
		ArrayDeque<BlockPosition> queue = new ArrayDeque<>();
		Set<BlockPosition> seen = new HashSet<>();
		queue.add(start);
		seen.add(start);
		// Bounds the work done per cycle whatever the range; at most 4096 positions are polled.
		int budget = 4096; // caps the number of blocks visited per search
		while (!queue.isEmpty() && budget-- > 0) {
			BlockPosition at = queue.poll();
			WorldFluid here = context.world().fluidAt(at);
			// Blocks of other fluids neither count nor extend the search.
			if (here == null || !here.fluid().equals(fluid)) {
				continue;
			}
			if (here.source()) {
				return at;
			}
			for (Direction direction : Direction.values()) {
				// Upward steps are allowed only to climb back toward the start level. With range 5
				// and start at y 64, the search stays within y 59 to 64.
				if (direction == Direction.UP && at.y() >= start.y()) {
					continue; // never search above the starting level
				}
				BlockPosition next = at.relative(direction);
				// seen.add comes last so positions out of range are never marked as visited.
				if (Math.abs(next.x() - start.x()) <= range && Math.abs(next.z() - start.z()) <= range
					&& start.y() - next.y() <= range && seen.add(next)) {
					queue.add(next);
				}
			}
		}
		return null;
	}

	/** Two complete behaviors behind one chassis: the mode only decides which one runs. */
	@NotNull
	public static MachineBehavior.Factory rotary(@NotNull MachineBehavior.Factory condensing,
												 @NotNull MachineBehavior.Factory decondensing) {
		// Both behaviors are created once per type and kept, so the inactive one keeps its state
		// across mode switches.
		return type -> new MachineBehavior() {
			private final MachineBehavior toFluid = condensing.create(type);
			private final MachineBehavior toChemical = decondensing.create(type);

			// The mode is reapplied every tick, so port directions follow a mode change at once.
			@Override
			public void tick(@NotNull MachineContext context) {
				(applyMode(context) ? toFluid : toChemical).tick(context);
			}

			@Override
			public void onLoad(@NotNull MachineContext context) {
				// Loading and waking only set port directions; neither inner behavior gets these
				// calls.
				applyMode(context);
			}

			@Override
			public void onWake(@NotNull MachineContext context,
							   @NotNull WakeReason reason) {
				applyMode(context);
			}

			@Override
			public void catchUp(@NotNull MachineContext context, long ticks) {
				(applyMode(context) ? toFluid : toChemical).catchUp(context, ticks);
			}
		};
	}

	private static boolean applyMode(MachineContext context) {
		// Any mode value other than DECONDENSING, including an unknown one, runs as condensing.
		boolean condensing = !DECONDENSING.equals(context.get(MODE));
		// Condensing takes chemical in and puts fluid out; decondensing does the reverse.
		context.setPortDirection("chemical", condensing ? PortDirection.INPUT : PortDirection.OUTPUT);
		context.setPortDirection("fluid", condensing ? PortDirection.OUTPUT : PortDirection.INPUT);
		return condensing;
	}
}
