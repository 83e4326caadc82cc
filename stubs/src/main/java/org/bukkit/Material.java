// Stand-in for Paper (org.bukkit): the materials Mekanized and its pack name.
package org.bukkit;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** Block and item types: whether each is a block and an item, its hardness and max stack size. */
public enum Material {
    AIR(Kind.AIR, 0),
    // blocks (hardness; -1 is unbreakable)
    STONE(Kind.BLOCK, 1.5f), COBBLESTONE(Kind.BLOCK, 2), DEEPSLATE(Kind.BLOCK, 3), COBBLED_DEEPSLATE(Kind.BLOCK, 3.5f),
    GRANITE(Kind.BLOCK, 1.5f), DIORITE(Kind.BLOCK, 1.5f), ANDESITE(Kind.BLOCK, 1.5f), TUFF(Kind.BLOCK, 1.5f),
    NETHERRACK(Kind.BLOCK, 0.4f), END_STONE(Kind.BLOCK, 3), OBSIDIAN(Kind.BLOCK, 50),
    DIRT(Kind.BLOCK, 0.5f), GRASS_BLOCK(Kind.BLOCK, 0.6f), DIRT_PATH(Kind.BLOCK, 0.65f), FARMLAND(Kind.BLOCK, 0.6f),
    SAND(Kind.BLOCK, 0.5f), GRAVEL(Kind.BLOCK, 0.6f), CLAY(Kind.BLOCK, 0.6f), SNOW_BLOCK(Kind.BLOCK, 0.2f),
    OAK_LOG(Kind.BLOCK, 2), SPRUCE_LOG(Kind.BLOCK, 2), BIRCH_LOG(Kind.BLOCK, 2), OAK_PLANKS(Kind.BLOCK, 2),
    OAK_SLAB(Kind.BLOCK, 2), OAK_LEAVES(Kind.BLOCK, 0.2f),
    COAL_ORE(Kind.BLOCK, 3), IRON_ORE(Kind.BLOCK, 3), COPPER_ORE(Kind.BLOCK, 3), GOLD_ORE(Kind.BLOCK, 3),
    REDSTONE_ORE(Kind.BLOCK, 3), LAPIS_ORE(Kind.BLOCK, 3), DIAMOND_ORE(Kind.BLOCK, 3), EMERALD_ORE(Kind.BLOCK, 3),
    DEEPSLATE_IRON_ORE(Kind.BLOCK, 4.5f), DEEPSLATE_DIAMOND_ORE(Kind.BLOCK, 4.5f), NETHER_QUARTZ_ORE(Kind.BLOCK, 3),
    ANCIENT_DEBRIS(Kind.BLOCK, 30),
    COAL_BLOCK(Kind.BLOCK, 5), IRON_BLOCK(Kind.BLOCK, 5), COPPER_BLOCK(Kind.BLOCK, 3), GOLD_BLOCK(Kind.BLOCK, 3),
    DIAMOND_BLOCK(Kind.BLOCK, 5), REDSTONE_BLOCK(Kind.BLOCK, 5), LAPIS_BLOCK(Kind.BLOCK, 3), EMERALD_BLOCK(Kind.BLOCK, 5),
    NETHERITE_BLOCK(Kind.BLOCK, 50), DRIED_KELP_BLOCK(Kind.BLOCK, 0.5f), HAY_BLOCK(Kind.BLOCK, 0.5f),
    GLASS(Kind.BLOCK, 0.3f), IRON_BARS(Kind.BLOCK, 5), WHITE_WOOL(Kind.BLOCK, 0.8f), RED_WOOL(Kind.BLOCK, 0.8f),
    CHEST(Kind.BLOCK, 2.5f), TRAPPED_CHEST(Kind.BLOCK, 2.5f), BARREL(Kind.BLOCK, 2.5f), HOPPER(Kind.BLOCK, 3),
    DISPENSER(Kind.BLOCK, 3.5f), DROPPER(Kind.BLOCK, 3.5f), FURNACE(Kind.BLOCK, 3.5f), CRAFTING_TABLE(Kind.BLOCK, 2.5f),
    SPAWNER(Kind.BLOCK, 5), NOTE_BLOCK(Kind.BLOCK, 0.8f), MUSHROOM_STEM(Kind.BLOCK, 0.2f),
    BEDROCK(Kind.BLOCK, -1), BARRIER(Kind.BLOCK, -1), END_PORTAL_FRAME(Kind.BLOCK, -1), END_PORTAL(Kind.BLOCK_ONLY, -1),
    NETHER_PORTAL(Kind.BLOCK_ONLY, -1), END_GATEWAY(Kind.BLOCK_ONLY, -1), COMMAND_BLOCK(Kind.BLOCK, -1),
    CHAIN_COMMAND_BLOCK(Kind.BLOCK, -1), REPEATING_COMMAND_BLOCK(Kind.BLOCK, -1), STRUCTURE_BLOCK(Kind.BLOCK, -1),
    JIGSAW(Kind.BLOCK, -1),
    WATER(Kind.LIQUID, 100), LAVA(Kind.LIQUID, 100), FIRE(Kind.BLOCK_ONLY, 0),
    // items
    STICK(Kind.ITEM, 0), COAL(Kind.ITEM, 0), CHARCOAL(Kind.ITEM, 0), BAMBOO(Kind.BLOCK, 1), BLAZE_ROD(Kind.ITEM, 0),
    RAW_IRON(Kind.ITEM, 0), RAW_COPPER(Kind.ITEM, 0), RAW_GOLD(Kind.ITEM, 0),
    IRON_INGOT(Kind.ITEM, 0), COPPER_INGOT(Kind.ITEM, 0), GOLD_INGOT(Kind.ITEM, 0), NETHERITE_INGOT(Kind.ITEM, 0),
    IRON_NUGGET(Kind.ITEM, 0),
    DIAMOND(Kind.ITEM, 0), EMERALD(Kind.ITEM, 0), REDSTONE(Kind.ITEM, 0),
    QUARTZ(Kind.ITEM, 0), AMETHYST_SHARD(Kind.ITEM, 0), ECHO_SHARD(Kind.ITEM, 0), PRISMARINE_SHARD(Kind.ITEM, 0),
    RED_DYE(Kind.ITEM, 0), YELLOW_DYE(Kind.ITEM, 0), GLOWSTONE_DUST(Kind.ITEM, 0),
    STRING(Kind.ITEM, 0), PAPER(Kind.ITEM, 0), SUGAR(Kind.ITEM, 0),
    ARROW(Kind.ITEM, 0),
    ENDER_PEARL(Kind.ITEM, 0), ENDER_EYE(Kind.ITEM, 0), NETHER_STAR(Kind.ITEM, 0), BOOK(Kind.ITEM, 0),
    APPLE(Kind.ITEM, 0), BREAD(Kind.ITEM, 0), CARROT(Kind.ITEM, 0), POTATO(Kind.ITEM, 0), BEEF(Kind.ITEM, 0), COOKED_BEEF(Kind.ITEM, 0), PORKCHOP(Kind.ITEM, 0),
    ROTTEN_FLESH(Kind.ITEM, 0),
    GOLDEN_APPLE(Kind.ITEM, 0), ENCHANTED_GOLDEN_APPLE(Kind.ITEM, 0), GLOW_BERRIES(Kind.ITEM, 0),
    BUCKET(Kind.ITEM16, 0), WATER_BUCKET(Kind.TOOL, 0),
    POTION(Kind.TOOL, 0),
    COMPASS(Kind.ITEM, 0), CLOCK(Kind.ITEM, 0),
    IRON_PICKAXE(Kind.TOOL, 0), DIAMOND_PICKAXE(Kind.TOOL, 0),
    SHEARS(Kind.TOOL, 0), BOW(Kind.TOOL, 0),
    LEATHER_HELMET(Kind.TOOL, 0), LEATHER_CHESTPLATE(Kind.TOOL, 0), LEATHER_LEGGINGS(Kind.TOOL, 0),
    LEATHER_BOOTS(Kind.TOOL, 0), IRON_CHESTPLATE(Kind.TOOL, 0), CHAINMAIL_CHESTPLATE(Kind.TOOL, 0),
    NETHERITE_HELMET(Kind.TOOL, 0),
    NETHERITE_CHESTPLATE(Kind.TOOL, 0), NETHERITE_LEGGINGS(Kind.TOOL, 0), NETHERITE_BOOTS(Kind.TOOL, 0);

    private enum Kind { AIR, BLOCK, BLOCK_ONLY, LIQUID, ITEM, ITEM16, TOOL }

    private final Kind kind;
    private final float hardness;
    private final NamespacedKey key;

    Material(final Kind kind, final float hardness) {
        this.kind = kind;
        this.hardness = hardness;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public NamespacedKey getKey() {
        return key;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean isBlock() {
        return kind != Kind.ITEM && kind != Kind.ITEM16 && kind != Kind.TOOL;
    }

    public boolean isItem() {
        return kind != Kind.BLOCK_ONLY && kind != Kind.LIQUID;
    }

    /**
     * Items get their stored 0 here, unlike Bukkit, where getHardness throws
     * IllegalArgumentException when the material is not a block.
     */
    public float getHardness() {
        return hardness;
    }

    /**
     * Stack size comes only from the kind, so ENDER_PEARL gives 64 here, unlike the game, where
     * ender pearls stack to 16.
     */
    public int getMaxStackSize() {
        return kind == Kind.TOOL ? 1 : kind == Kind.ITEM16 ? 16 : 64;
    }

    /** Liquids, fire and air give way to a placed block. */
    public boolean isReplaceable() {
        return kind == Kind.AIR || kind == Kind.LIQUID || this == FIRE;
    }

    /** Air, liquids, fire and portals let entities through. */
    public boolean isPassable() {
        return isReplaceable() || kind == Kind.BLOCK_ONLY;
    }

    public boolean isLiquid() {
        return kind == Kind.LIQUID;
    }

    public String translationKey() {
        return (isBlock() ? "block." : "item.") + key.getNamespace() + "." + key.getKey();
    }

    /** Finds a material by name or key, ignoring case: {@code diamond}, {@code DIAMOND} or {@code minecraft:diamond}. */
    public static @Nullable Material matchMaterial(final String name) {
        // A null name throws NullPointerException here, unlike Bukkit, which rejects a null name
        // with IllegalArgumentException.
        String plain = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (plain.startsWith("MINECRAFT:")) {
            plain = plain.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(plain);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
}
