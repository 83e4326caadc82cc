// Stand-in for MachineEngine: the host plug-in the stand-in server creates (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import org.bukkit.plugin.java.JavaPlugin;

/** onLoad gives the engine a fresh state (addons register after it); onEnable registers, builds recipes and freezes. */
public final class MachineEnginePlugin extends JavaPlugin {

    @Override
    public void onLoad() {
        Engine.reset(getLogger());
    }

    @Override
    public void onEnable() {
        Engine.enable();
    }

    @Override
    public void onDisable() {
        Engine.disable();
    }
}
