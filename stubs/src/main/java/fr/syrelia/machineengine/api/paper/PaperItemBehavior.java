// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** A CraftEngine item behaviour the engine hands Paper item use to; true means the use is consumed. */
public abstract class PaperItemBehavior extends ItemBehavior {

    protected boolean use(final Use use) {
        return false;
    }

    protected boolean useOnEntity(final Player player, final ItemStack item, final Entity target) {
        return false;
    }

    /** A use of the live held stack, in the air (no block) or on a block's face. */
    public record Use(Player player, ItemStack item, @Nullable Block block, @Nullable BlockFace face, boolean sneaking) {

        public boolean onBlock() {
            return block != null;
        }
    }
}
