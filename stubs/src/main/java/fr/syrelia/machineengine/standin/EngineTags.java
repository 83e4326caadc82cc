// Stand-in for MachineEngine: the server's item tags as machines see them (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.resource.tag.ResourceTags;
import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.standin.Packs;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Tag;

/** Reads the running server's item tags for vanilla items, the installed packs' for custom items. */
public final class EngineTags implements ResourceTags {

    public static final EngineTags INSTANCE = new EngineTags();

    private EngineTags() {
    }

    @Override
    public boolean containsItem(final Key tag, final Key item) {
        if (!item.namespace().equals("minecraft")) {
            return Packs.tagged(net.momirealms.craftengine.core.util.Key.of(item.namespace(), item.value()),
                    tag.asString());
        }
        final Material material = Bukkit.getServer() == null ? null : Material.matchMaterial(item.value());
        if (material == null) {
            return false;
        }
        for (final Tag<Material> each : Bukkit.getTags("items", Material.class)) {
            if (each.getKey().asString().equals(tag.asString())) {
                return each.isTagged(material);
            }
        }
        return false;
    }
}
