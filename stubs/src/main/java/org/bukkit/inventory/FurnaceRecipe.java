// Stand-in for Paper (org.bukkit.inventory): the members Mekanized calls.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.Nullable;

/** A smelting recipe: one input choice gives a result after some ticks. */
public class FurnaceRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice input;
    private final int cookingTime;

    public FurnaceRecipe(final NamespacedKey key, final ItemStack result, final RecipeChoice input,
                         final int cookingTime) {
        this.key = key;
        this.result = result;
        this.input = input;
        this.cookingTime = cookingTime;
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    public @Nullable RecipeChoice getInputChoice() {
        return input;
    }

    public int getCookingTime() {
        return cookingTime;
    }
}
