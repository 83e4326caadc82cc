/*
 * Turns the server's furnace recipes into energized smelter recipes during a recipe reload. Each
 * FurnaceRecipe gets an ingredient predicate matched against one unit, the furnace result as
 * output, a fixed energy cost per tick and the furnace cooking time as duration. Ingredients
 * listed by material or exact stack become item-id predicates joined with "or", and any other
 * choice is tested against a real stack built from the resource. Recipes that cannot be converted
 * are counted by reason, and one log line reports both totals.
 */
package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.Recipe;
import fr.syrelia.machineengine.api.registry.ReloadContext;
import fr.syrelia.machineengine.api.resource.match.ResourceMatcher;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.MekanizedRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.plugin.Plugin;

/**
 * Mirrors every furnace recipe into the energized smelter as {@link ProcessingRecipe}s: the
 * ingredient becomes an item predicate (tested against real stacks for other choices), the
 * result a Paper item resource.
 */
public final class PaperFurnaceRecipes {
    // energy cost per cooking tick
    private static final long JOULES_PER_TICK = 50;

    private PaperFurnaceRecipes() {
    }

    public static void provide(ReloadContext<Recipe> reload) {
        // Without a running server there are no recipes to read, so nothing is registered.
        if (Bukkit.getServer() == null) {
            return; // no server running
        }
        int registered = 0;
        // A TreeMap so the logged skip reasons come out sorted; equal reasons share one count.
        Map<String, Integer> skipped = new TreeMap<>();
        Iterator<org.bukkit.inventory.Recipe> recipes = Bukkit.recipeIterator();
        while (recipes.hasNext()) {
            // Every recipe of another kind is passed over without being counted.
            if (!(recipes.next() instanceof FurnaceRecipe furnace)) {
                continue;
            }
            try {
                RecipeChoice choice = furnace.getInputChoice();
                ResourcePredicate input = predicate(choice);
                ItemStack result = furnace.getResult();
                if (input == null || result.getType().isAir()) {
                    // A null ingredient choice is counted as "ingredient none", and an air result
                    // as "no result".
                    skipped.merge(input == null ? "ingredient " + (choice == null ? "none" : choice.getClass().getSimpleName()) : "no result", 1, Integer::sum);
                    continue;
                }
                // The id keeps the furnace recipe's namespace and key, so minecraft:iron_ingot
                // becomes mekanized:smelting/minecraft/iron_ingot and ids stay unique.
                Key id = Key.key("mekanized", "smelting/" + furnace.getKey().getNamespace() + "/" + furnace.getKey().getKey());
                // The duration is at least 1 tick; a 200-tick furnace recipe costs 50 × 200 =
                // 10000 joules in total.
                reload.register(ProcessingRecipe.builder(id, MekanizedRegistry.SMELTING)
                    .input(ResourceMatcher.of(input, 1L))
                    .output(PaperItems.toResource(result))
                    .costPerTick(MekanizedContent.ENERGY.stack(JOULES_PER_TICK))
                    .duration(Math.max(1, furnace.getCookingTime()))
                    .build());
                registered++;
            } catch (RuntimeException | LinkageError e) {
                // a broken recipe is counted as skipped instead of aborting the reload
                skipped.merge(e.getClass().getSimpleName() + ": " + e.getMessage(), 1, Integer::sum);
            }
        }
        // fall back to the server logger when the plugin is not loaded
        Plugin plugin = Bukkit.getPluginManager().getPlugin("Mekanized");
        // The server logger is used when the plugin lookup finds nothing.
        Logger logger = plugin != null ? plugin.getLogger() : Bukkit.getLogger();
        logger.info("Energized smelter: " + registered + " furnace recipes" + (skipped.isEmpty() ? "" : ", skipped " + skipped));
    }

    private static ResourcePredicate tested(RecipeChoice choice) {
        // other choices are tested against real stacks, caching the answer per item id
        Map<Key, Boolean> answers = new ConcurrentHashMap<>();
        // Non-item variants and items without item data never match; tags are not used.
        return (variant, tags) -> {
            ItemData data = variant.type() == Items.ITEM ? variant.components().get(Items.DATA) : null;
            if (data == null) {
                return false;
            }
            // Answers are cached per item id in a map owned by this one predicate, so choice.test
            // runs once per id, and later variants with the same id get the first answer whatever
            // their other data.
            return answers.computeIfAbsent(data.item(), id -> {
                ItemStack stack = PaperItems.toItemStack(variant, 1);
                return stack != null && choice.test(stack);
            });
        };
    }

    private static ResourcePredicate predicate(RecipeChoice choice) {
        List<ResourcePredicate> options = new ArrayList<>();
        // Material choices become one item-id predicate per material key.
        if (choice instanceof RecipeChoice.MaterialChoice materials) {
            for (Material material : materials.getChoices()) {
                options.add(Items.ofItem(material.getKey()));
            }
        } else if (choice instanceof RecipeChoice.ExactChoice exact) {
            for (ItemStack stack : exact.getChoices()) {
                // Exact choices are matched by item id only, so other stack data is not compared.
                options.add(Items.ofItem(PaperItems.idOf(stack)));
            }
        }
        if (options.isEmpty()) {
            // no listed items: fall back to testing the actual stacks
            return choice == null ? null : tested(choice);
        }
        // Folds the options left to right with "or"; three options give (a or b) or c.
        ResourcePredicate any = options.getFirst();
        for (int i = 1; i < options.size(); i++) {
            any = any.or(options.get(i));
        }
        return any;
    }
}
