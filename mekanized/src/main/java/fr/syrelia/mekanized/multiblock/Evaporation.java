/*
 * Feeds one processing recipe per evaluation for the solar multiblocks that use it as an anchor
 * task. It takes the resource in the anchor's first "input" view and finds the first single-input,
 * single-output recipe of the given type whose matcher accepts it. It then moves as many whole
 * operations as the budget, the held amount and the output room allow, in one transaction. The
 * budget comes from structure height, the per-level config option and the daylight and rain state
 * of the environment. The anchor's active flag is set true only when a transfer was attempted with
 * a positive operation count, and false otherwise.
 */
package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineEnvironment;
import fr.syrelia.machineengine.api.multiblock.MultiblockMember;
import fr.syrelia.machineengine.api.multiblock.MultiblockStructure;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.match.ResourceMatcher;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;

import org.jetbrains.annotations.NotNull;

/**
 * Shared recipe feed of the solar-based multiblocks. Every evaluation moves at most the per-level rate
 * for each level above the bottom one, over {@link #EVERY_TICKS} ticks, scaled by daylight and rain.
 */
final class Evaporation implements MultiblockMember.AnchorTask {

	/**
	 * The frame length the budget covers. budget multiplies the per-tick, per-level rate by it.
	 */
	static final long EVERY_TICKS = 20;
	private final RecipeType<ProcessingRecipe> recipes;

	Evaporation(final RecipeType<ProcessingRecipe> recipes) {
		this.recipes = recipes;
	}

	@Override
	public void run(@NotNull final MachineContext anchor, @NotNull final MultiblockStructure structure) {
		final ResourceHandler input = anchor.storage("input");
		final ResourceHandler output = anchor.storage("output");
		// Only the first view of each handler is read, so a single-slot input and output are
		// assumed.
		final StorageView held = input.views().getFirst();
		if (held.isEmpty()) {
			anchor.setActive(false);
			return;
		}
		final long budget = budget(anchor.environment(), structure,
			anchor.options().get(MultiblockMachines.EVAPORATION_PER_LEVEL));
		// Recipes without exactly one input and one output are skipped. The first matching recipe
		// decides the outcome: when it cannot run, the loop breaks and the anchor goes inactive
		// rather than trying a later recipe.
		for (final ProcessingRecipe recipe : anchor.recipes().all(recipes)) {
			if (recipe.inputs().size() != 1 || recipe.outputs().size() != 1) {
				continue;
			}
			final ResourceMatcher in = recipe.inputs().getFirst();
			if (!in.matches(held.variant(), anchor.tags())) {
				continue;
			}
			final ResourceStack out = recipe.outputs().getFirst();
			final StorageView made = output.views().getFirst();
			// Room counts as 0 when the output already holds a different variant, so two products
			// are never mixed in the output tank.
			final long room = made.isEmpty() || made.variant().equals(out.variant())
				? made.capacity() - made.amount()
				: 0;
			// Held and budget are capped together before dividing by the input size. With 1,000
			// held, a budget of 400, 10 per input and 300 room at 5 per output, this gives min(40,
			// 60) = 40 operations.
			final long operations =
				Math.min(Math.min(held.amount(), budget) / in.amount(), room / out.amount());
			if (operations > 0) {
				try (final Transaction transaction = anchor.transactions().openOuter()) {
					// When either move comes up short, the loop breaks before commit. The anchor
					// then ends inactive.
					if (input.extract(held.variant(), operations * in.amount(), transaction) != operations * in.amount()
						|| output.insert(out.variant(), operations * out.amount(), transaction) != operations * out.amount()) {
						break;
					}
					transaction.commit();
				}
				anchor.setActive(true);
				return;
			}
			break;
		}
		anchor.setActive(false);
	}

	/**
	 * Evaporates half as fast at night, and half as fast again beneath rain.
	 */
	static long budget(final MachineEnvironment environment, final MultiblockStructure structure, final long perLevel) {
		// Levels exclude the bottom layer and never drop below 1. With height 4 and a per-level
		// rate of 10, the budget is 10 * 20 * 3 = 600 by day, 300 at night and 150 at night in
		// rain. The cast in the return truncates any fraction.
		final long levels = Math.max(1, structure.height() - 1);
		double heat = environment.daytime() ? 1 : 0.5;
		if (environment.raining()) {
			heat /= 2;
		}
		return (long) (perLevel * EVERY_TICKS * levels * heat);
	}
}
