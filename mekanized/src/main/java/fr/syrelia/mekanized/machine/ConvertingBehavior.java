package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.item.ItemResources;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.match.ResourceMatcher;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns stock in one slot into another with recipes, before the wrapped behavior ticks.
 *
 * <p>Each pass consumes one whole recipe match from the source slot, draws any further inputs
 * from the destination slot, and inserts the outputs, all in one transaction. Item outputs go to
 * the optional remainder slot, or to the destination when none is set.
 */
public final class ConvertingBehavior implements MachineBehavior {

	/** Energy moved per tick from the source slot's items into the energy buffer. */
	static final long DISCHARGE_PER_TICK = 10_000L;

	/**
	 * A conversion: stock matching {@code from} becomes stock matching {@code to}, according to a
	 * recipe of the given type.
	 *
	 * @param from      the slot whose matching stock is converted
	 * @param to        the slot that the products go to, and the extra inputs come from
	 * @param recipes   the recipe type whose inputs define the conversion
	 * @param remainder an optional slot for item outputs; by default they go to {@code to}
	 */
	public record Conversion(@NotNull String from, @NotNull String to, @NotNull RecipeType<ProcessingRecipe> recipes,
		@Nullable String remainder) {

		public Conversion(@NotNull String from, @NotNull String to, @NotNull RecipeType<ProcessingRecipe> recipes) {
			this(from, to, recipes, null);
		}
	}

	private final MachineBehavior inner;
	private final List<Conversion> conversions;

	private ConvertingBehavior(MachineBehavior inner, List<Conversion> conversions) {
		this.inner = inner;
		this.conversions = List.copyOf(conversions);
	}

	/** Wrap a stock factory with conversions; they run before the inner stack each tick. */
	public static @NotNull MachineBehavior.Factory of(@NotNull MachineBehavior.Factory inner,
													  @NotNull Conversion... conversions) {
		// Each created machine gets its own inner behavior. The immutable conversion list is
		// shared between them.
		return type -> new ConvertingBehavior(inner.create(type), List.of(conversions));
	}

	@Override
	public void tick(@NotNull MachineContext context) {
		for (final Conversion conversion : conversions) {
			// Each successful pass commits one recipe match and rescans from the first view. The
			// loop ends on the first pass that converts nothing.
			while (convertOne(context, conversion)) {
				// repeat until nothing more converts
			}
			// Only conversions into the "energy" slot also discharge items. This runs after the
			// recipes, moving at most DISCHARGE_PER_TICK per tick.
			if (conversion.to().equals("energy")) {
				ItemResources.transfer(context, conversion.from(), "energy", MekanizedContent.ENERGY,
					DISCHARGE_PER_TICK, true);
			}
		}
		// The inner behavior ticks last, so it already sees the converted stock.
		inner.tick(context);
	}

	/** Run one recipe match; {@code false} once nothing more converts. */
	private static boolean convertOne(MachineContext context, Conversion conversion) {
		final ResourceHandler from = context.storage(conversion.from());
		final ResourceHandler to = context.storage(conversion.to());
		final ResourceHandler remainder = conversion.remainder() == null
			? to
			: context.storage(conversion.remainder());
		for (final StorageView view : from.views()) {
			if (view.isEmpty()) {
				continue;
			}
			recipes:
			for (final ProcessingRecipe recipe : context.recipes().all(conversion.recipes())) {
				// The first input is used to match the source slot, so recipes without inputs or
				// outputs cannot convert anything.
				if (recipe.inputs().isEmpty() || recipe.outputs().isEmpty()) {
					continue;
				}
				final ResourceMatcher input = recipe.inputs().getFirst();
				// The whole first-input amount must sit in this one view. Matching stock spread
				// over several views is not pooled.
				if (!input.matches(view.variant(), context.tags()) || view.amount() < input.amount()) {
					continue;
				}
				// Every early return leaves the transaction uncommitted, so any extraction or
				// insertion done so far is not applied.
				try (Transaction transaction = context.transactions().openOuter()) {
					if (from.extract(view.variant(), input.amount(), transaction) != input.amount()) {
						// Returning false here ends the whole loop for this conversion; the
						// remaining recipes are not tried this tick.
						return false;
					}
					// Extra inputs are drawn from the destination slot; when they are not there the
					// next recipe is tried (an empty bucket fills with whichever fluid the tank holds).
					for (final ResourceMatcher extra : recipe.inputs().subList(1, recipe.inputs().size())) {
						if (!extractMatching(context, to, extra, transaction)) {
							continue recipes;
						}
					}
					for (final ResourceStack output : recipe.outputs()) {
						// Item outputs go to the remainder slot, and every other category goes to
						// the destination.
						final ResourceHandler target = output.variant().type().category()
							.equals(Items.CATEGORY) ? remainder : to;
						// A partial insert rejects the whole match, so a full destination stops
						// the conversion.
						if (target.insert(output.variant(), output.amount(), transaction) != output.amount()) {
							return false;
						}
					}
					transaction.commit();
					return true;
				}
			}
		}
		return false;
	}

	/** Extract {@code matcher}'s amount from whatever views it matches, all or nothing. */
	private static boolean extractMatching(MachineContext context, ResourceHandler storage, ResourceMatcher matcher,
										   Transaction transaction) {
		// Draws across several views until the matcher's amount is met. The caller's transaction
		// rolls back a shortfall.
		long missing = matcher.amount();
		for (final StorageView view : storage.views()) {
			if (missing == 0) {
				break;
			}
			if (!view.isEmpty() && matcher.matches(view.variant(), context.tags())) {
				// Asks for at most what is still missing, so each extraction can only shrink the
				// remaining amount toward zero.
				missing -= storage.extract(view.variant(), missing, transaction);
			}
		}
		return missing == 0;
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
