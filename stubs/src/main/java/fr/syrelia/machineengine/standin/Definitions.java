// Stand-in for MachineEngine: the recipe definitions loader (internal to the stand-in).
//
// Reads every plugins/MachineEngine/definitions/**/*.yml (in path order). Each file is YAML with a `recipes:` map:
//
//   recipes:
//     mekanized:enriching/osmium_dust:   # recipe id
//       type: mekanized:enriching         # recipe type key (a registered RecipeType of ProcessingRecipe)
//       inputs: ["item:mekanized:osmium_ore 1"]              # "<resource> <amount>"
//       outputs: ["item:mekanized:dust_osmium 2"]
//       chance-outputs: ["0.1 item:minecraft:cobblestone 1"] # optional: "<chance> <resource> <amount>"
//       cost-per-tick: ["machineengine:energy 50"]            # optional
//       duration: 100                                          # ticks (1 when absent)
//
// <resource> is a registered resource type key (or alias), `item:<item id>`, or, for inputs only, `tag:<item tag>`.
// Amounts are in the category's unit (mB, J, items). A recipe that cannot be read is logged and left out.
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.recipe.ChanceOutput;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.Recipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.registry.ReloadContext;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.match.ResourceMatcher;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import net.kyori.adventure.key.Key;
import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Registers the recipes of the definition files into a reload. */
final class Definitions {

    static void load(final Path folder, final ReloadContext<Recipe> context) {
        if (!Files.isDirectory(folder)) {
            return;
        }
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(file -> file.toString().endsWith(".yml")).sorted().toList();
        } catch (IOException e) {
            Engine.logger().warning("Could not list " + folder + ": " + e.getMessage());
            return;
        }
        int loaded = 0;
        for (final Path file : files) {
            final Object root;
            try (Reader reader = Files.newBufferedReader(file)) {
                root = new Yaml().load(reader);
            } catch (IOException | RuntimeException e) {
                Engine.logger().warning("Could not read " + file + ": " + e.getMessage());
                continue;
            }
            if (root instanceof Map<?, ?> top && top.get("recipes") instanceof Map<?, ?> recipes) {
                for (final Map.Entry<?, ?> entry : recipes.entrySet()) {
                    try {
                        context.register(recipe(Key.key(entry.getKey().toString()), (Map<?, ?>) entry.getValue()));
                        loaded++;
                    } catch (RuntimeException e) {
                        Engine.logger().warning(file + ": recipe " + entry.getKey() + " left out: " + e.getMessage());
                    }
                }
            }
        }
        Engine.logger().info("Loaded " + loaded + " recipes from " + files.size() + " definition files");
    }

    @SuppressWarnings("unchecked")
    private static ProcessingRecipe recipe(final Key id, final Map<?, ?> body) {
        final Key typeId = Key.key(String.valueOf(body.get("type")));
        final RecipeType<?> type = Engine.registries().recipeTypes.get(typeId)
                .orElseThrow(() -> new IllegalArgumentException("unknown recipe type " + typeId.asString()));
        if (type.recipeClass() != ProcessingRecipe.class) {
            throw new IllegalArgumentException(typeId.asString() + " is not a processing recipe type");
        }
        final ProcessingRecipe.Builder builder = ProcessingRecipe.builder(id, (RecipeType<ProcessingRecipe>) type);
        for (final String line : lines(body.get("inputs"))) {
            final String[] parts = split(line, 2);
            builder.input(ResourceMatcher.of(matcher(parts[0]), Long.parseLong(parts[1])));
        }
        for (final String line : lines(body.get("outputs"))) {
            builder.output(stack(split(line, 2), 0));
        }
        for (final String line : lines(body.get("chance-outputs"))) {
            final String[] parts = split(line, 3);
            builder.chanceOutput(new ChanceOutput(Double.parseDouble(parts[0]), stack(parts, 1)));
        }
        for (final String line : lines(body.get("cost-per-tick"))) {
            builder.costPerTick(stack(split(line, 2), 0));
        }
        builder.duration(body.get("duration") instanceof Number ticks ? ticks.intValue() : 1);
        return builder.build();
    }

    private static List<String> lines(final Object value) {
        return value instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    private static String[] split(final String line, final int count) {
        final String[] parts = line.trim().split("\\s+");
        if (parts.length != count) {
            throw new IllegalArgumentException("'" + line + "' is not " + count + " words");
        }
        return parts;
    }

    private static ResourcePredicate matcher(final String resource) {
        if (resource.startsWith("item:")) {
            return Items.ofItem(Key.key(resource.substring(5)));
        }
        if (resource.startsWith("tag:")) {
            return Items.inTag(Key.key(resource.substring(4)));
        }
        return ResourcePredicate.type(type(resource));
    }

    private static ResourceStack stack(final String[] parts, final int at) {
        final String resource = parts[at];
        final long amount = Long.parseLong(parts[at + 1]);
        return resource.startsWith("item:") ? new ResourceStack(Items.variant(Key.key(resource.substring(5))), amount)
                : type(resource).stack(amount);
    }

    private static ResourceType type(final String id) {
        return Engine.registries().resourceTypes.get(Key.key(id))
                .orElseThrow(() -> new IllegalArgumentException("unknown resource " + id));
    }
}
