// Stand-in for CraftEngine: the pack loader and the loaded items and blocks.
//
// Reads every plugins/CraftEngine/resources/<pack>/configuration/**.yml (packs and files in name order). Each file is
// YAML with two optional top-level maps:
//
//   items:
//     mekanized:meka_tool:               # item id
//       material: diamond_pickaxe        # Bukkit Material name (lower case) of the base item
//       behavior:                        # one map, or a list of maps: each a behaviour with its options
//         type: mekanized:meka_tool      # id registered through ItemBehaviors.register
//         energy-capacity: 16000000      # options, handed to the factory as the ConfigSection
//       processors: [mekanized:gear_lore]  # client-bound processors registered through ItemProcessors.register
//       settings: { tags: [c:fuels/bio] }  # the item tags the item is in
//   blocks:
//     mekanized:enrichment_chamber:      # block id; also an item of the same id that places it
//       material: iron_block             # the block's (and its item's) base Material
//       options: { }                     # block options MachineEngine reads, may be absent
//
// Anything else is ignored. An unknown behaviour or processor type is logged
// and left out.
package net.momirealms.craftengine.standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.momirealms.craftengine.core.block.CustomBlock;
import net.momirealms.craftengine.core.item.ItemDefinition;
import net.momirealms.craftengine.core.item.behavior.CompositeItemBehavior;
import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviors;
import net.momirealms.craftengine.core.item.processor.ItemProcessorFactory;
import net.momirealms.craftengine.core.item.processor.ItemProcessors;
import net.momirealms.craftengine.core.item.processor.NetworkItemProcessor;
import net.momirealms.craftengine.core.plugin.config.ConfigSection;
import net.momirealms.craftengine.core.util.Key;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

/** The items and blocks of the installed packs. */
public final class Packs {
    private static final Map<Key, ItemDefinition> ITEMS = new LinkedHashMap<>();
    private static final Map<Key, CustomBlock> BLOCKS = new LinkedHashMap<>();
    private static final Map<Key, List<?>> TAGS = new LinkedHashMap<>();

    private Packs() {
    }

    public static @Nullable ItemDefinition item(Key id) {
        return ITEMS.get(id);
    }

    public static @Nullable CustomBlock block(Key id) {
        return BLOCKS.get(id);
    }

    /** Whether the item lists the tag (for example {@code c:fuels/bio}) under {@code settings: tags:}. */
    public static boolean tagged(Key item, String tag) {
        return TAGS.getOrDefault(item, List.of()).contains(tag);
    }

    /** Forgets the packs and every registered behaviour and processor type (a new server start). */
    public static void reset() {
        ITEMS.clear();
        BLOCKS.clear();
        TAGS.clear();
        ItemBehaviors.clear();
        ItemProcessors.clear();
    }

    /** Loads every pack under {@code resources} (the folder holding one folder per pack). */
    public static void load(Path resources, Logger log) throws IOException {
        if (!Files.isDirectory(resources)) {
            return;
        }
        List<Path> packs;
        try (Stream<Path> list = Files.list(resources)) {
            packs = list.filter(Files::isDirectory).sorted().toList();
        }
        for (Path pack : packs) {
            Path configuration = pack.resolve("configuration");
            if (!Files.isDirectory(configuration)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> walk = Files.walk(configuration)) {
                files = walk.filter(p -> p.toString().endsWith(".yml")).sorted().toList();
            }
            for (Path file : files) {
                loadFile(pack.getFileName().toString(), file, log);
            }
        }
        log.info("Loaded " + ITEMS.size() + " items and " + BLOCKS.size() + " blocks");
    }

    @SuppressWarnings("unchecked")
    private static void loadFile(String pack, Path file, Logger log) throws IOException {
        Object root;
        try (Reader reader = Files.newBufferedReader(file)) {
            root = new Yaml().load(reader);
        }
        if (!(root instanceof Map<?, ?> top)) {
            return;
        }
        if (top.get("blocks") instanceof Map<?, ?> blocks) {
            blocks.forEach((id, value) -> {
                Map<String, Object> block = (Map<String, Object>) value;
                Key key = Key.of(id.toString());
                String material = String.valueOf(block.get("material"));
                Map<String, Object> options = block.get("options") instanceof Map<?, ?> o
                        ? (Map<String, Object>) o : Map.of();
                BLOCKS.put(key, new CustomBlock(key, material, options));
                ITEMS.compute(key, (k, old) -> old == null
                        ? new ItemDefinition(key, material, new CompositeItemBehavior(List.of()), List.of(), key)
                        : new ItemDefinition(key, old.material(), old.behavior(), old.clientBoundProcessors(), key));
            });
        }
        if (top.get("items") instanceof Map<?, ?> items) {
            items.forEach((id, value) -> {
                Map<String, Object> item = (Map<String, Object>) value;
                Key key = Key.of(id.toString());
                String where = file + ": " + key;
                List<ItemBehavior> behaviors = new ArrayList<>();
                for (Map<String, Object> section : maps(item.get("behavior"))) {
                    Key type = Key.of(String.valueOf(section.get("type")));
                    ItemBehaviorFactory<?> factory = ItemBehaviors.factory(type);
                    if (factory == null) {
                        log.warning(where + ": unknown behaviour type " + type);
                    } else {
                        behaviors.add(factory.create(pack, file, key, new ConfigSection(where, section)));
                    }
                }
                List<NetworkItemProcessor> processors = new ArrayList<>();
                for (Object entry : item.get("processors") instanceof List<?> list ? list : List.of()) {
                    Map<String, Object> section = entry instanceof Map<?, ?> m
                            ? (Map<String, Object>) m : Map.of("type", entry);
                    Key type = Key.of(String.valueOf(section.get("type")));
                    ItemProcessorFactory<?> factory = ItemProcessors.factory(type);
                    Object processor = factory == null ? null : factory.create(new ConfigSection(where, section));
                    if (processor instanceof NetworkItemProcessor p) {
                        processors.add(p);
                    } else {
                        log.warning(where + ": unknown client-bound processor " + type);
                    }
                }
                if (item.get("settings") instanceof Map<?, ?> settings
                        && settings.get("tags") instanceof List<?> tags) {
                    TAGS.put(key, tags);
                }
                Key block = BLOCKS.containsKey(key) ? key : null;
                ITEMS.put(key, new ItemDefinition(key, String.valueOf(item.get("material")),
                        behaviors.size() == 1 ? behaviors.getFirst() : new CompositeItemBehavior(behaviors),
                        List.copyOf(processors), block));
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(@Nullable Object value) {
        if (value instanceof Map<?, ?> map) {
            return List.of((Map<String, Object>) map);
        }
        return value instanceof List<?> list ? (List<Map<String, Object>>) list : List.of();
    }
}
