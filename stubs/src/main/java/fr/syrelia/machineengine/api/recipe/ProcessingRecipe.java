// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.recipe;

import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.match.ResourceMatcher;
import net.kyori.adventure.key.Key;

import java.util.ArrayList;
import java.util.List;

/** Inputs turned into outputs over a duration, paying a cost every tick. */
public record ProcessingRecipe(Key key, RecipeType<?> type, List<ResourceMatcher> inputs, List<ResourceStack> outputs,
                               List<ChanceOutput> chanceOutputs, List<ResourceStack> costPerTick, long duration)
        implements Recipe {

    public static Builder builder(final Key id, final RecipeType<ProcessingRecipe> type) {
        return new Builder(id, type);
    }

    public static final class Builder {
        private final Key id;
        private final RecipeType<ProcessingRecipe> type;
        private final List<ResourceMatcher> inputs = new ArrayList<>();
        private final List<ResourceStack> outputs = new ArrayList<>();
        private final List<ChanceOutput> chanceOutputs = new ArrayList<>();
        private final List<ResourceStack> costPerTick = new ArrayList<>();
        private long duration = 1;

        private Builder(final Key id, final RecipeType<ProcessingRecipe> type) {
            this.id = id;
            this.type = type;
        }

        public Builder input(final ResourceMatcher input) {
            inputs.add(input);
            return this;
        }

        public Builder output(final ResourceStack output) {
            outputs.add(output);
            return this;
        }

        public Builder chanceOutput(final ChanceOutput output) {
            chanceOutputs.add(output);
            return this;
        }

        public Builder costPerTick(final ResourceStack cost) {
            costPerTick.add(cost);
            return this;
        }

        public Builder duration(final int ticks) {
            duration = ticks;
            return this;
        }

        public ProcessingRecipe build() {
            return new ProcessingRecipe(id, type, List.copyOf(inputs), List.copyOf(outputs), List.copyOf(chanceOutputs),
                    List.copyOf(costPerTick), duration);
        }
    }
}
