// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.process.ProcessBinding;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import org.jetbrains.annotations.NotNull;

/** Runs the recipes of one type between the storages of a binding. */
public final class ProcessingBehavior implements MachineBehavior {

    private final RecipeType<ProcessingRecipe> recipeType;
    private final ProcessBinding binding;

    private ProcessingBehavior(final RecipeType<ProcessingRecipe> recipeType, final ProcessBinding binding) {
        this.recipeType = recipeType;
        this.binding = binding;
    }

    public static MachineBehavior.Factory of(final RecipeType<ProcessingRecipe> type, final ProcessBinding binding) {
        return machineType -> new ProcessingBehavior(type, binding);
    }

    public RecipeType<ProcessingRecipe> recipeType() {
        return recipeType;
    }

    public ProcessBinding binding() {
        return binding;
    }

    @Override
    public void tick(@NotNull final MachineContext context) {
        throw new UnsupportedOperationException("part 2");
    }
}
