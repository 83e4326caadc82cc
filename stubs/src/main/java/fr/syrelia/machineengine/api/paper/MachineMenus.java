// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.machineengine.standin.Engine;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/** The machine menus (the YAML files under plugins/MachineEngine/menus/). */
public interface MachineMenus {

    /** The engine's menus, or null while there are none. */
    static @Nullable MachineMenus current() {
        return Engine.machineMenus();
    }

    /** Opens a menu by id for the machine; false for an unknown id. */
    boolean open(Player player, WorldPosition machine, String menuId);

    /** Opens the machine's own menu. */
    boolean open(Player player, WorldPosition machine);
}
