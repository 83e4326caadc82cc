/*
 * Runs a tiered factory in which several recipe lanes advance independently each tick, after
 * spread has first rebalanced their inputs. For each lane, tick resolves a recipe from the lane's
 * item, caching it until recipes reload, and checks the shared secondary storages. It then pays
 * the per-tick costs and increments progress. When progress reaches the recipe's duration,
 * complete takes the lane input and secondary ingredients and inserts the outputs in one
 * transaction. Progress is stored both as a list and as per-lane percentage keys. When no lane
 * moved, the machine waits for input.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.data.Codecs;
import fr.syrelia.machineengine.api.data.VersionedCodec;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.recipe.ChanceOutput;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourceMatcher;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tier factory process: a fixed number of recipe lanes run in parallel, each with its own input storage and its own
 * progress, sharing the secondary, cost and output storages. Each lane picks the first recipe whose <em>lane</em>
 * ingredient matches its current input stack; <em>secondary</em> ingredients are consumed from the shared storages when
 * the recipe completes. Before lanes pick items, items are spread out so no lane starves while another holds a surplus.
 */
public final class FactoryBehavior implements MachineBehavior {

    /**
     * Holds one progress value per lane at the lane's index; the empty default is padded with
     * zeros in tick.
     */
    public static final MachineDataKey<List<Long>> PROGRESS = MachineDataKey.of("lanes",
            VersionedCodec.builder(MekanizedContent.key("lanes"),
                    Codecs.list(Codecs.LONG)).build(),
            List.of());

    /** Per-lane progress percentage keys ({@code lane_1..9}); only the first {@code lanes} are wired up. */
    private static final List<MachineDataKey<Long>> LANE_PERCENTS = IntStream.rangeClosed(1, 9)
            .mapToObj(i -> DataKeys.number("lane_" + i)).toList();

    /** The percentage key of {@code laneNumber} (1-based). */
    public static MachineDataKey<Long> lanePercent(int laneNumber) {
        // laneNumber must lie in 1..9; anything else makes List.get throw.
        return LANE_PERCENTS.get(laneNumber - 1);
    }

    /** Storage id of recipe lane {@code lane} (0-based): the first lane is {@code input}, the others are {@code input_2} ... {@code input_n}. */
    public static @NotNull String laneStorage(int lane) {
        // For example, lane 0 gives "input", lane 1 gives "input_2" and lane 3 gives "input_4"; no
        // "input_1" is produced.
        return lane == 0 ? "input" : "input_" + (lane + 1);
    }

    private final RecipeType<ProcessingRecipe> recipes;
    private final int lanes;
    /**
     * Storages searched for a recipe's non-lane ingredients.
     */
    private final List<String> secondary;
    /**
     * Storages the per-tick costs are drawn from, in list order.
     */
    private final List<String> costs;
    private final List<MachineDataKey<Long>> percents = new ArrayList<>();
    /**
     * Caches the chosen recipe by lane item; Optional.empty() records items no recipe takes, so
     * they are not scanned again. It is cleared in onWake.
     */
    private final Map<ResourceVariant, Optional<LaneRecipe>> recipeOf = new HashMap<>();

    /** A picked recipe with its lanes-ingredient matcher (the one that takes the item from the lane slot). */
    private record LaneRecipe(ProcessingRecipe recipe, ResourceMatcher lane, List<ResourceMatcher> others) {}

    private FactoryBehavior(RecipeType<ProcessingRecipe> recipes, int lanes, List<String> secondary, List<String> costs) {
        this.recipes = recipes;
        this.lanes = lanes;
        this.secondary = List.copyOf(secondary);
        this.costs = List.copyOf(costs);
        // Each lane uses one of the nine percentage keys, so more than 9 lanes makes lanePercent
        // throw here.
        for (int i = 1; i <= lanes; i++) {
            percents.add(lanePercent(i));
        }
    }

    public static @NotNull MachineBehavior.Factory of(@NotNull RecipeType<ProcessingRecipe> recipes, int lanes, @NotNull List<String> secondary,
            @NotNull List<String> costs) {
        // Each call builds a new instance, and each instance has its own recipe cache.
        return type -> new FactoryBehavior(recipes, lanes, secondary, costs);
    }

    @Override
    public void tick(@NotNull MachineContext context) {
        // Balancing comes first so that a lane filled this tick can start at once.
        spread(context);
        // The progress list is copied to make it mutable and padded when shorter than the lane
        // count, for example on the first tick.
        List<Long> progress = new ArrayList<>(context.<List<Long>>get(PROGRESS));
        while (progress.size() < this.lanes) {
            progress.add(0L);
        }
        boolean working = false;
        for (int lane = 0; lane < this.lanes; lane++) {
            // Only the first view of a lane storage is read.
            StorageView view = context.storage(laneStorage(lane)).views().getFirst();
            LaneRecipe recipe = view.isEmpty() ? null : recipe(context, view);
            // Progress resets to 0 when there is no recipe, too little input or a missing
            // secondary ingredient. Duration 1 only serves the percent division.
            if (recipe == null || view.amount() < recipe.lane().amount() || !secondaryAvailable(context, recipe)) {
                setProgress(context, progress, lane, 0L, 1L);
                continue;
            }
            ProcessingRecipe processing = recipe.recipe();
            // The duration after modifiers is at least 1, so a zero-tick recipe still needs one
            // step.
            long duration = Math.max(1,
                    context.modified(StandardModifiers.PROCESS_DURATION, processing.duration()));
            // Clamping handles a duration shortened by modifiers since progress was saved.
            long done = Math.min(progress.get(lane), duration);
            if (done < duration) {
                // Costs are paid before each step; when payment fails, progress holds and does not
                // advance.
                if (!pay(context, processing)) {
                    setProgress(context, progress, lane, done, duration);
                    continue;
                }
                done++;
                working = true;
            }
            // Completion can occur on the same tick as the last step. If complete fails, for
            // example because the output is full, done stays at duration, and later ticks skip
            // paying and only retry completing. For example, with duration 200 and progress 199,
            // the tick pays, reaches 200, completes and resets to 0.
            if (done >= duration && complete(context, laneStorage(lane), view.variant(), recipe)) {
                done = 0;
                working = true;
            }
            setProgress(context, progress, lane, done, duration);
        }
        context.set(PROGRESS, List.copyOf(progress));
        context.setActive(working);
        if (!working) {
            // The machine waits only when no lane advanced or completed this tick.
            context.waitForInput();
        }
    }

    private void setProgress(MachineContext context, List<Long> progress, int lane, long done, long duration) {
        progress.set(lane, done);
        // For example, 50 done of 200 gives 25; the min caps the value at 100. The key is written
        // only when the value changes.
        long percent = Math.min(100, done * 100 / Math.max(1, duration));
        if (!context.get(this.percents.get(lane)).equals(percent)) {
            context.set(this.percents.get(lane), percent);
        }
    }

    private @Nullable LaneRecipe recipe(MachineContext context, StorageView view) {
        // The first recipe with an input matching the item wins, in the order all() returns them.
        // That input becomes the lane matcher and the remaining inputs are the others. The choice
        // depends on the item alone, not its amount.
        return this.recipeOf.computeIfAbsent(view.variant(), variant -> {
            for (ProcessingRecipe recipe : context.recipes().all(this.recipes)) {
                for (ResourceMatcher input : recipe.inputs()) {
                    if (input.matches(variant, context.tags())) {
                        List<ResourceMatcher> others = new ArrayList<>(recipe.inputs());
                        others.remove(input);
                        return Optional.of(new LaneRecipe(recipe, input, List.copyOf(others)));
                    }
                }
            }
            return Optional.empty();
        }).orElse(null);
    }

    /**
     * Move half the runs of the fullest input slot into an empty one (transactional, best-effort) for cross-lane
     * balancing. A run is what one completion of the lane's recipe takes from the lane (1 for an item no recipe takes).
     */
    private void spread(MachineContext context) {
        // Only empty lanes are filled. The source is the lane holding the most among those with at
        // least two runs, and on ties the earlier lane wins because the comparison is strict.
        for (int into = 0; into < this.lanes; into++) {
            ResourceHandler target = context.storage(laneStorage(into));
            if (!target.views().getFirst().isEmpty()) {
                continue;
            }
            ResourceHandler fullest = null;
            StorageView most = null;
            long mostRun = 1;
            for (int lane = 0; lane < this.lanes; lane++) {
                StorageView view = context.storage(laneStorage(lane)).views().getFirst();
                LaneRecipe recipe = view.isEmpty() ? null : recipe(context, view);
                long run = recipe == null ? 1 : recipe.lane().amount();
                // Needs at least 2 runs so both lanes keep a whole run. For example, 7 of a one-item
                // recipe moves 3 and keeps 4; 24 at 8 a run moves 8 and keeps 16.
                if (view.amount() >= 2 * run && (most == null || view.amount() > most.amount())) {
                    most = view;
                    mostRun = run;
                    fullest = context.storage(laneStorage(lane));
                }
            }
            if (fullest == null) {
                // No lane holds 2 runs or more, so no later empty lane could be filled either.
                return;
            }
            try (Transaction transaction = context.transactions().openOuter()) {
                // The amount moved is whole runs: amount / run / 2 * run. For example, 25 at 8 a
                // run is 3 runs, so 1 run of 8 moves and 17 stay.
                long moved = fullest.extract(most.variant(), most.amount() / mostRun / 2 * mostRun, transaction);
                // The transfer is committed only if the target takes all of it; otherwise the
                // transaction closes without a commit.
                if (target.insert(most.variant(), moved, transaction) == moved) {
                    transaction.commit();
                }
            }
        }
    }

    /**
     * Each ingredient is summed over all secondary storages separately, so this is only a
     * precheck. complete extracts the ingredients and checks them again.
     */
    private boolean secondaryAvailable(MachineContext context, LaneRecipe recipe) {
        for (ResourceMatcher ingredient : recipe.others()) {
            long found = 0;
            for (String storage : this.secondary) {
                for (StorageView view : context.storage(storage).views()) {
                    if (!view.isEmpty() && ingredient.matches(view.variant(), context.tags())) {
                        found += view.amount();
                    }
                }
            }
            if (found < ingredient.amount()) {
                return false;
            }
        }
        return true;
    }

    private boolean pay(MachineContext context, ProcessingRecipe recipe) {
        // All costs share one transaction, so when a later cost falls short, the earlier
        // extractions are not committed either.
        try (Transaction transaction = context.transactions().openOuter()) {
            for (ResourceStack cost : recipe.costPerTick()) {
                // Upgrades may change the amount a cost needs each tick.
                long missing = context.modifiedCost(cost.type(), cost.amount());
                for (String storage : this.costs) {
                    if (missing <= 0) {
                        break;
                    }
                    missing -= context.storage(storage).extract(cost.variant(), missing, transaction);
                }
                if (missing > 0) {
                    return false;
                }
            }
            transaction.commit();
            return true;
        }
    }

    private boolean complete(MachineContext context, String lane, ResourceVariant laneItem, LaneRecipe recipe) {
        ProcessingRecipe processing = recipe.recipe();
        try (Transaction transaction = context.transactions().openOuter()) {
            long first = recipe.lane().amount();
            // The lane item must be extracted in exactly one run's amount, or nothing is
            // committed.
            if (context.storage(lane).extract(laneItem, first, transaction) != first) {
                return false;
            }
            for (ResourceMatcher ingredient : recipe.others()) {
                long missing = ingredient.amount();
                for (String storage : this.secondary) {
                    ResourceHandler handler = context.storage(storage);
                    for (StorageView view : handler.views()) {
                        // A met ingredient ends the scan of this storage's views, and later
                        // storages extract nothing for it.
                        if (missing == 0) {
                            break;
                        }
                        if (!view.isEmpty() && ingredient.matches(view.variant(), context.tags())) {
                            missing -= handler.extract(view.variant(), missing, transaction);
                        }
                    }
                }
                if (missing > 0) {
                    return false;
                }
            }
            List<ResourceStack> outputs = new ArrayList<>(processing.outputs());
            for (ChanceOutput output : processing.chanceOutputs()) {
                // Chance outputs are rolled before insertion, so a completion that fails rolls
                // them again on its next attempt.
                if (context.random().nextDouble() < output.chance()) {
                    outputs.add(output.stack());
                }
            }
            ResourceHandler output = context.storage("output");
            for (ResourceStack stack : outputs) {
                // Every output must fit fully; otherwise nothing in the transaction, input
                // extraction included, is committed.
                if (output.insert(stack.variant(), stack.amount(), transaction) != stack.amount()) {
                    return false;
                }
            }
            transaction.commit();
            return true;
        }
    }

    @Override
    public void onWake(@NotNull MachineContext context, @NotNull WakeReason reason) {
        if (reason.equals(WakeReason.RECIPES_RELOADED)) {
            // Cached entries, empty ones included, refer to the previous recipe set, so they are
            // dropped.
            this.recipeOf.clear();
        }
    }
}
