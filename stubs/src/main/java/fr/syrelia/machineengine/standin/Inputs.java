// Stand-in for MachineEngine: the keys players hold (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.platform.PlayerInput;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The last keys each player's client reported ({@code StandInServer.jump} reports them with {@link #press}). */
public final class Inputs {

    private static final Map<UUID, PlayerInput> HELD = new ConcurrentHashMap<>();

    private Inputs() {
    }

    /** The player now holds these keys (until the next report). */
    public static void press(final Player player, final PlayerInput input) {
        HELD.put(player.getUniqueId(), input);
    }

    public static @Nullable PlayerInput of(final Player player) {
        return HELD.get(player.getUniqueId());
    }

    static void reset() {
        HELD.clear();
    }
}
