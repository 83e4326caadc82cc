// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.recipe;

import net.kyori.adventure.key.Key;

/** A kind of recipe, with the class of its recipes. */
public record RecipeType<T>(Key key, Class<T> recipeClass) {

    public static <T> RecipeType<T> of(final Key id, final Class<T> recipeClass) {
        return new RecipeType<>(id, recipeClass);
    }
}
