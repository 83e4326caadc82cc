// Stand-in for MachineEngine: the host plug-in the stand-in server creates (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * onLoad gives the engine a fresh state (addons register after it); onEnable registers, builds the recipes (the
 * definition files under {@code definitions/} included) and freezes, then joins the block events to the machines and
 * ticks them every server tick.
 */
public final class MachineEnginePlugin extends JavaPlugin {

    @Override
    public void onLoad() {
        Engine.reset(getLogger());
    }

    @Override
    public void onEnable() {
        Engine.enable(getDataFolder().toPath().resolve("definitions"));
        Bukkit.getPluginManager().registerEvents(new BlockListener(), this);
        Bukkit.getScheduler().runTaskTimer(this, MachineRuntime::tick, 1, 1);
    }

    @Override
    public void onDisable() {
        MachineRuntime.unloadAll();
        Engine.disable();
    }
}
