// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

/** A CraftEngine item behaviour that reacts to players using the item; true from a hook means consumed. */
public abstract class PaperItemBehavior extends ItemBehavior {

    /** The player used the item in the air or on a block. */
    protected boolean use(final Use use) {
        return false;
    }

    /** The player used the item on an entity. */
    protected boolean useOnEntity(final Player player, final ItemStack item, final Entity target) {
        return false;
    }

    /**
     * Hands a use to the stack's behaviours that pass {@code which}, in configuration order, until one consumes it
     * (the engine's listener calls it).
     */
    public static boolean dispatch(final Use use, final Predicate<PaperItemBehavior> which) {
        final boolean[] done = {false};
        behaviors(use.item(), behavior -> {
            if (!done[0] && which.test(behavior)) {
                done[0] = behavior.use(use);
            }
        });
        return done[0];
    }

    /** Hands a use on an entity to the stack's behaviours until one consumes it. */
    public static boolean dispatchOnEntity(final Player player, final ItemStack item, final Entity target) {
        final boolean[] done = {false};
        behaviors(item, behavior -> done[0] = done[0] || behavior.useOnEntity(player, item, target));
        return done[0];
    }

    private static void behaviors(final ItemStack item, final java.util.function.Consumer<PaperItemBehavior> action) {
        if (!item.isEmpty()) {
            BukkitAdaptor.adapt(item).getBehavior().ifPresent(behavior -> behavior.let(PaperItemBehavior.class, action));
        }
    }

    /** A use of the held stack (live: changes to it change the player's hand); block and face null in the air. */
    public record Use(Player player, ItemStack item, @Nullable Block block, @Nullable BlockFace face,
                      boolean sneaking) {

        public boolean onBlock() {
            return block != null;
        }
    }
}
