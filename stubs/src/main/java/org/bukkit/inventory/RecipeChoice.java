// Stand-in for Paper (org.bukkit.inventory): the members Mekanized calls.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

/** What a recipe ingredient accepts. */
public interface RecipeChoice extends Predicate<ItemStack> {

    @Override
    boolean test(ItemStack stack);

    /** Any stack of one of these materials. */
    final class MaterialChoice implements RecipeChoice {

        private final List<Material> choices;

        public MaterialChoice(final Material... choices) {
            this.choices = List.of(choices);
        }

        public List<Material> getChoices() {
            return choices;
        }

        @Override
        public boolean test(final ItemStack stack) {
            return choices.contains(stack.getType());
        }
    }

    /** A stack like one of these, meta included. */
    final class ExactChoice implements RecipeChoice {

        private final List<ItemStack> choices;

        public ExactChoice(final ItemStack... choices) {
            this.choices = List.of(choices);
        }

        public List<ItemStack> getChoices() {
            return choices;
        }

        @Override
        public boolean test(final ItemStack stack) {
            return choices.stream().anyMatch(stack::isSimilar);
        }
    }
}
