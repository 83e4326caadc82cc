// Stand-in for Paper (org.bukkit.Tag): the vanilla material tags the stand-in knows.
package standin;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

import static org.bukkit.Material.*;

/** A material tag: a key and its materials. */
public record MaterialTag(NamespacedKey getKey, Set<Material> values) implements Tag<Material> {

    /**
     * Each tag holds only a few of its vanilla members; the real minecraft:logs tag also has
     * acacia, jungle and dark oak logs, wood blocks and more. So isTagged gives false here for
     * materials Paper tags.
     */
    public static final MaterialTag LOGS = of("logs", OAK_LOG, SPRUCE_LOG, BIRCH_LOG);
    public static final MaterialTag PLANKS = of("planks", OAK_PLANKS);
    public static final MaterialTag WOODEN_SLABS = of("wooden_slabs", OAK_SLAB);
    public static final MaterialTag LEAVES = of("leaves", OAK_LEAVES);
    public static final MaterialTag MINEABLE_PICKAXE = of("mineable/pickaxe", STONE, COBBLESTONE, DEEPSLATE,
            COBBLED_DEEPSLATE, GRANITE, DIORITE, ANDESITE, TUFF, NETHERRACK, END_STONE, OBSIDIAN, COAL_ORE, IRON_ORE,
            COPPER_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_IRON_ORE,
            DEEPSLATE_DIAMOND_ORE, NETHER_QUARTZ_ORE, ANCIENT_DEBRIS, COAL_BLOCK, IRON_BLOCK, COPPER_BLOCK, GOLD_BLOCK,
            DIAMOND_BLOCK, REDSTONE_BLOCK, LAPIS_BLOCK, EMERALD_BLOCK, NETHERITE_BLOCK, HOPPER, DISPENSER, DROPPER,
            FURNACE, SPAWNER);
    public static final MaterialTag MINEABLE_AXE = of("mineable/axe", OAK_LOG, SPRUCE_LOG, BIRCH_LOG, OAK_PLANKS,
            OAK_SLAB, CHEST, TRAPPED_CHEST, BARREL, CRAFTING_TABLE, NOTE_BLOCK, MUSHROOM_STEM, BAMBOO);
    public static final MaterialTag MINEABLE_SHOVEL = of("mineable/shovel", DIRT, GRASS_BLOCK, DIRT_PATH, FARMLAND,
            SAND, GRAVEL, CLAY, SNOW_BLOCK);
    public static final MaterialTag MINEABLE_HOE = of("mineable/hoe", OAK_LEAVES, HAY_BLOCK, DRIED_KELP_BLOCK);

    /** The block tags, then the item tags, as {@code Bukkit.getTags} lists them. */
    public static final List<MaterialTag> BLOCKS = List.of(LOGS, PLANKS, WOODEN_SLABS, LEAVES, MINEABLE_PICKAXE,
            MINEABLE_AXE, MINEABLE_SHOVEL, MINEABLE_HOE);
    public static final List<MaterialTag> ITEMS = List.of(LOGS, PLANKS, WOODEN_SLABS, LEAVES,
            of("coals", COAL, CHARCOAL));

    private static MaterialTag of(final String key, final Material first, final Material... rest) {
        return new MaterialTag(NamespacedKey.minecraft(key), EnumSet.of(first, rest));
    }

    @Override
    public boolean isTagged(final Material item) {
        return values.contains(item);
    }
}
