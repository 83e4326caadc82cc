// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.machineengine.standin.Engine;
import fr.syrelia.machineengine.standin.Menus;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/** The machine menus (YAML files under {@code plugins/MachineEngine/menus/}, named by menu id). */
public interface MachineMenus {

    /** The menus, or null while the engine is not enabled. */
    static @Nullable MachineMenus current() {
        return Engine.isEnabled() ? Menus.INSTANCE : null;
    }

    /** Opens that menu of the machine for the player; false for an unknown menu id. */
    boolean open(Player player, WorldPosition machine, String menuId);

    /** Opens the machine's own menu ({@code <namespace>_<type>}); false when there is none. */
    boolean open(Player player, WorldPosition machine);
}
