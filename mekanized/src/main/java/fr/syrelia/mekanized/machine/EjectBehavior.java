package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.world.RelativeSide;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes whatever is in the machine outward while the {@link #EJECT} data flag is on.
 *
 * <p>The inner behavior ticks first. Then, while the flag is on, every non-energy port that allows
 * extraction is pushed through each of its sides; if anything is left and no process is running,
 * the machine wakes again later to retry.
 */
public final class EjectBehavior implements MachineBehavior {

	/** Whether the machine pushes its contents outward. */
	public static final MachineDataKey<Boolean> EJECT = DataKeys.bool("eject", false);

	/** How long a jammed batch waits before it is tried again. */
	private static final long RETRY_TICKS = 20L;

	private final MachineBehavior inner;

	private EjectBehavior(MachineBehavior inner) {
		this.inner = inner;
	}

	public static @NotNull MachineBehavior.Factory of(@NotNull MachineBehavior.Factory inner) {
		return type -> new EjectBehavior(inner.create(type));
	}

	@Override
	public void tick(@NotNull MachineContext context) {
		// The inner behavior ticks first, so output produced this tick is ejected in the same
		// tick.
		inner.tick(context);
		if (!context.get(EJECT)) {
			return;
		}
		boolean left = false;
		for (PortDefinition port : context.type().ports()) {
			// energy ports are not ejected
			if ("energy".equals(port.group()) || !context.portDirection(port.id()).allowsExtraction()) {
				continue;
			}
			for (RelativeSide side : context.portSides(port.id())) {
				// There is no filter and no amount cap. Each side gets whatever the earlier sides
				// left.
				context.push(side, port.storage(), variant -> true, Long.MAX_VALUE);
			}
			// Checked after every side has been pushed. Any non-empty view marks the port as
			// jammed.
			left |= context.storage(port.storage()).views().stream().anyMatch(view -> !view.isEmpty());
		}
		// contents remain and no process will wake the machine; retry later
		if (left && context.process().current() == null) {
			context.wakeIn(RETRY_TICKS);
		}
	}

	@Override
	public void onWake(@NotNull MachineContext context, @NotNull WakeReason reason) {
		inner.onWake(context, reason);
	}

	@Override
	public void onLoad(@NotNull MachineContext context) {
		inner.onLoad(context);
	}

	@Override
	public void onUnload(@NotNull MachineContext context) {
		inner.onUnload(context);
	}

	@Override
	public void catchUp(@NotNull MachineContext context, long ticks) {
		inner.catchUp(context, ticks);
	}

	@Override
	public void onRemove(@NotNull MachineContext context) {
		inner.onRemove(context);
	}
}
