// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.process.ProcessBinding;
import fr.syrelia.machineengine.api.recipe.ChanceOutput;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.match.ResourceMatcher;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.machineengine.standin.Machine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the recipes of one type between a binding's storages: starts one whose inputs are there and outputs fit, pays
 * its costs each tick, finishes after its (upgraded) duration; with nothing to do it waits for input.
 */
public final class ProcessingBehavior implements MachineBehavior {

    private final RecipeType<ProcessingRecipe> recipeType;
    private final ProcessBinding binding;
    private @Nullable ProcessingRecipe current;
    private long progress;

    private ProcessingBehavior(final RecipeType<ProcessingRecipe> recipeType, final ProcessBinding binding) {
        this.recipeType = recipeType;
        this.binding = binding;
    }

    public static MachineBehavior.Factory of(final RecipeType<ProcessingRecipe> type, final ProcessBinding binding) {
        return machineType -> new ProcessingBehavior(type, binding);
    }

    @Override
    public void tick(@NotNull final MachineContext context) {
        final long processes = Math.max(1, context.modified(StandardModifiers.PROCESSES_PER_TICK, 1));
        for (long done = 0; done < processes; done++) {
            if (current == null || !run(context, current, false)) {
                start(context, find(context));
            }
            if (current == null || !pay(context, current)) {
                context.setActive(false);
                context.waitForInput();
                return;
            }
            context.setActive(true);
            progress++;
            if (progress < Math.max(1, context.modified(StandardModifiers.PROCESS_DURATION, current.duration()))) {
                return;
            }
            if (!run(context, current, true)) {
                context.setActive(false);
                context.waitForInput();
                return;
            }
            start(context, find(context));
        }
    }

    @Override
    public void onWake(@NotNull final MachineContext context, @NotNull final WakeReason reason) {
        if (reason == WakeReason.RECIPES_RELOADED) {
            start(context, null);
        }
    }

    private void start(final MachineContext context, final @Nullable ProcessingRecipe recipe) {
        current = recipe;
        progress = 0;
        if (context instanceof Machine machine) {
            machine.process(recipe);
        }
    }

    private @Nullable ProcessingRecipe find(final MachineContext context) {
        for (final ProcessingRecipe recipe : context.recipes().all(recipeType)) {
            if (run(context, recipe, false)) {
                return recipe;
            }
        }
        return null;
    }

    /** Takes the inputs and puts the outputs, committed when {@code commit}; true when all of it went. */
    private boolean run(final MachineContext context, final ProcessingRecipe recipe, final boolean commit) {
        try (Transaction transaction = context.transactions().openOuter()) {
            for (final ResourceMatcher input : recipe.inputs()) {
                long missing = input.amount();
                for (final String id : binding.inputs()) {
                    final ResourceHandler storage = context.storage(id);
                    for (final StorageView view : List.copyOf(storage.views())) {
                        if (missing > 0 && !view.isEmpty() && input.matches(view.variant(), context.tags())) {
                            missing -= storage.extract(view.variant(), missing, transaction);
                        }
                    }
                }
                if (missing > 0) {
                    return false;
                }
            }
            for (final ResourceStack output : recipe.outputs()) {
                if (!put(context, output)) {
                    return false;
                }
            }
            for (final ChanceOutput chance : recipe.chanceOutputs()) {
                if (commit && context.random().nextDouble() < chance.chance()) {
                    put(context, chance.stack());
                }
            }
            if (commit) {
                transaction.commit();
            }
            return true;
        }
    }

    /** Puts the whole stack in the first output storage that takes it all (a chance output that fits nowhere is lost). */
    private boolean put(final MachineContext context, final ResourceStack output) {
        final List<String> storages = new ArrayList<>(List.of(binding.output()));
        storages.addAll(binding.extraOutputs());
        for (final String id : storages) {
            try (Transaction attempt = context.transactions().openOuter()) {
                if (context.storage(id).insert(output.variant(), output.amount(), attempt) == output.amount()) {
                    attempt.commit();
                    return true;
                }
            }
        }
        return false;
    }

    /** One tick of every cost line, each taken from the cost storages that hold it; all or nothing. */
    private boolean pay(final MachineContext context, final ProcessingRecipe recipe) {
        try (Transaction transaction = context.transactions().openOuter()) {
            for (final ResourceStack cost : recipe.costPerTick()) {
                long missing = context.modifiedCost(cost.type(), cost.amount());
                for (final String id : binding.costs()) {
                    missing -= context.storage(id).extract(cost.variant(), missing, transaction);
                }
                if (missing > 0) {
                    return false;
                }
            }
            transaction.commit();
            return true;
        }
    }
}
