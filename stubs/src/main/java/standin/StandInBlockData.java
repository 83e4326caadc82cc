// Stand-in for Paper (org.bukkit.block.data): a block state as a material and its properties text.
package standin;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** {@code minecraft:<material>[properties]}; properties are kept as written. */
public record StandInBlockData(Material getMaterial, String properties) implements BlockData {

    static final StandInBlockData AIR = new StandInBlockData(Material.AIR, "");

    /** Parses {@code stone}, {@code minecraft:stone} or {@code minecraft:chest[facing=north]}. */
    public static StandInBlockData parse(final String text) {
        final int open = text.indexOf('[');
        final String name = open < 0 ? text : text.substring(0, open);
        final String properties = open < 0 ? "" : text.substring(open);
        final Material material = Material.matchMaterial(name);
        if (material == null || !material.isBlock() || (open >= 0 && !text.endsWith("]"))) {
            throw new IllegalArgumentException("Could not parse data: " + text);
        }
        return new StandInBlockData(material, properties.toLowerCase(Locale.ROOT));
    }

    @Override
    public String getAsString() {
        return getMaterial.getKey().asString() + properties;
    }
}
