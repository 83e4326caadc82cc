// Stand-in for CraftEngine: the host plug-in (name CraftEngine) the stand-in server starts.
package net.momirealms.craftengine.standin;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.core.block.CustomBlock;
import net.momirealms.craftengine.core.item.ItemDefinition;
import net.momirealms.craftengine.core.util.Key;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the packs under {@code plugins/CraftEngine/resources/} on enable, and joins the players' clicks to the
 * custom blocks: using a custom block's item on a block face places it, breaking one fires CustomBlockBreakEvent.
 */
public final class CraftEnginePlugin extends JavaPlugin implements Listener {

    @Override
    public void onLoad() {
        Packs.reset();
        CraftEngineBlocks.clear();
    }

    @Override
    public void onEnable() {
        try {
            Packs.load(getDataFolder().toPath().resolve("resources"), getLogger());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    /** At HIGH, so that a handler opening the clicked block's menu may cancel the placement first. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        ItemStack held = event.getItem();
        Block clicked = event.getClickedBlock();
        Key id = held == null ? null : CraftEngineItems.idOf(held);
        ItemDefinition item = id == null ? null : Packs.item(id);
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || clicked == null || item == null || item.block() == null) {
            return;
        }
        CustomBlock block = Packs.block(item.block());
        // The custom block takes the place of the item's plain material, which the server would otherwise set.
        event.setCancelled(true);
        Block target = clicked.isReplaceable() ? clicked : clicked.getRelative(event.getBlockFace());
        if (block == null || !target.isReplaceable()) {
            return;
        }
        CraftEngineBlocks.place(target, block, event.getPlayer());
        if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
            held.setAmount(held.getAmount() - 1);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (!CraftEngineBlocks.breakBy(event.getBlock(), event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
