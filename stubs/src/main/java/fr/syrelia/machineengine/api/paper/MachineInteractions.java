// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import net.kyori.adventure.key.Key;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What players' clicks on machine blocks do, by machine type; a handler returning true stops the default handling. */
public final class MachineInteractions {

    private static final Map<Key, Interaction> BY_TYPE = new ConcurrentHashMap<>();

    private MachineInteractions() {
    }

    public static void register(final Key machineType, final Interaction interaction) {
        BY_TYPE.put(Key.key(machineType.namespace(), machineType.value()), interaction);
    }

    /** The handler of a machine type, or null (the engine's listener asks). */
    public static @Nullable Interaction of(final Key machineType) {
        return BY_TYPE.get(machineType);
    }

    /** Forgets every handler (a fresh start). */
    public static void reset() {
        BY_TYPE.clear();
    }

    /** A click on a machine block; {@code item} is the live hand stack (empty for an empty hand). */
    public record Click(Player player, MachineInstance machine, Block block, ItemStack item, boolean sneaking) {
    }

    /** Handlers of a machine type; by default nothing is handled. */
    public interface Interaction {

        /** A right click on the machine. */
        default boolean use(final Click click) {
            return false;
        }

        /** A left click on the machine. */
        default boolean attack(final Click click) {
            return false;
        }

        /** An entity stepped onto the machine. */
        default void steppedOn(final MachineInstance machine, final Entity entity) {
        }
    }
}
