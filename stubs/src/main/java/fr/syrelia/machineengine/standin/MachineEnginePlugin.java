// Stand-in for MachineEngine: the host plug-in the stand-in server creates (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.item.ItemResources;
import fr.syrelia.machineengine.api.paper.MachineInteractions;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * onLoad resets the engine and registers its CraftEngine item behaviour and lore processor; onEnable registers, loads
 * the recipes (with {@code definitions/}), freezes, joins the events and ticks the machines every server tick.
 */
public final class MachineEnginePlugin extends JavaPlugin {

    @Override
    public void onLoad() {
        Engine.reset(getLogger());
        MachineInteractions.reset();
        PaperItemResources.reset();
        Inputs.reset();
        Structures.reset();
        ResourceItemBehavior.register();
    }

    @Override
    public void onEnable() {
        ItemResources.store(ItemStore.INSTANCE);
        Engine.enable(getDataFolder().toPath().resolve("definitions"));
        Menus.enable(getDataFolder().toPath());
        Players.enable(getDataFolder().toPath());
        final PaperSide paper = new PaperSide();
        Bukkit.getPluginManager().registerEvents(new BlockListener(), this);
        Bukkit.getPluginManager().registerEvents(paper, this);
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            MachineRuntime.tick();
            Players.tick();
            paper.tick();
        }, 1, 1);
    }

    @Override
    public void onDisable() {
        MachineRuntime.unloadAll();
        Players.saveAll();
        Engine.disable();
    }
}
