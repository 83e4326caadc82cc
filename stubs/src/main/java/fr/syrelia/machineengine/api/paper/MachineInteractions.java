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

/** What players do to machine blocks, by machine type: one interaction per type. */
public final class MachineInteractions {

    private static final Map<Key, Interaction> INTERACTIONS = new ConcurrentHashMap<>();

    private MachineInteractions() {
    }

    public static void register(final Key machineType, final Interaction interaction) {
        INTERACTIONS.put(Key.key(machineType.namespace(), machineType.value()), interaction);
    }

    /** The interaction of a machine type, or null. */
    public static @Nullable Interaction of(final Key machineType) {
        return INTERACTIONS.get(Key.key(machineType.namespace(), machineType.value()));
    }

    /** Forgets every interaction (a fresh start). */
    public static void reset() {
        INTERACTIONS.clear();
    }

    /** A click on a machine block with the live hand stack (never null, may be empty). */
    public record Click(Player player, MachineInstance machine, Block block, ItemStack item, boolean sneaking) {
    }

    /** true: handled, the engine's own handling (its menu) does not follow. */
    public interface Interaction {

        default boolean use(final Click click) {
            return false;
        }

        default boolean attack(final Click click) {
            return false;
        }

        default void steppedOn(final MachineInstance machine, final Entity entity) {
        }
    }
}
