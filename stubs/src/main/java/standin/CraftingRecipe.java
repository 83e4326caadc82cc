// Stand-in for Paper (org.bukkit.inventory): a shaped crafting recipe of the stand-in server.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** Rows of ingredient symbols ({@code ' '} empty); matches a 3x3 grid wherever the shape sits in it. */
public record CraftingRecipe(NamespacedKey key, ItemStack result, List<String> rows,
                             Map<Character, Material> ingredients) implements Recipe {

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    /** Whether the nine cells (row by row, empty ones empty stacks or null) hold this shape. */
    boolean matches(final ItemStack[] matrix) {
        final int height = rows.size();
        final int width = rows.getFirst().length();
        for (int top = 0; top + height <= 3; top++) {
            for (int left = 0; left + width <= 3; left++) {
                if (matchesAt(matrix, top, left)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(final ItemStack[] matrix, final int top, final int left) {
        for (int cell = 0; cell < 9; cell++) {
            final int row = cell / 3 - top;
            final int column = cell % 3 - left;
            final boolean inside = row >= 0 && row < rows.size() && column >= 0 && column < rows.get(row).length();
            final Material wanted = inside ? ingredients.get(rows.get(row).charAt(column)) : null;
            final ItemStack here = matrix[cell];
            final Material found = here == null || here.isEmpty() ? null : here.getType();
            if (wanted != found) {
                return false;
            }
        }
        return true;
    }

    /** The vanilla recipes the stand-in knows: a few crafting shapes. */
    static List<CraftingRecipe> vanilla() {
        final List<CraftingRecipe> recipes = new ArrayList<>();
        recipes.add(new CraftingRecipe(NamespacedKey.minecraft("oak_planks"), new ItemStack(Material.OAK_PLANKS, 4),
                List.of("L"), Map.of('L', Material.OAK_LOG)));
        recipes.add(new CraftingRecipe(NamespacedKey.minecraft("stick"), new ItemStack(Material.STICK, 4),
                List.of("P", "P"), Map.of('P', Material.OAK_PLANKS)));
        recipes.add(new CraftingRecipe(NamespacedKey.minecraft("iron_block"), new ItemStack(Material.IRON_BLOCK),
                List.of("III", "III", "III"), Map.of('I', Material.IRON_INGOT)));
        recipes.add(new CraftingRecipe(NamespacedKey.minecraft("iron_ingot_from_nuggets"),
                new ItemStack(Material.IRON_INGOT), List.of("NNN", "NNN", "NNN"), Map.of('N', Material.IRON_NUGGET)));
        return recipes;
    }
}
