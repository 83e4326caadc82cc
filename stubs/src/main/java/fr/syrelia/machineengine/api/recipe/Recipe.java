// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.recipe;

import net.kyori.adventure.key.Key;

/** A recipe of the recipe registry. */
public interface Recipe {

    Key key();

    RecipeType<?> type();
}
