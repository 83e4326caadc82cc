// Stand-in for MachineEngine: the machine menus (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.MachineMenus;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Menus are the files {@code menus/<id>.yml} in the engine's folder; an opened one is recorded, not drawn. */
public final class Menus implements MachineMenus {

    public static final Menus INSTANCE = new Menus();

    /** A menu a player has open: its id and the machine it shows. */
    public record Opened(String menu, WorldPosition machine) {
    }

    private static final Map<UUID, Opened> OPEN = new ConcurrentHashMap<>();
    private static Path folder = Path.of("menus");

    private Menus() {
    }

    static void enable(final Path dataFolder) {
        folder = dataFolder.resolve("menus");
        OPEN.clear();
    }

    @Override
    public boolean open(final Player player, final WorldPosition machine, final String menuId) {
        if (!Files.isRegularFile(folder.resolve(menuId + ".yml"))) {
            return false;
        }
        OPEN.put(player.getUniqueId(), new Opened(menuId, machine));
        return true;
    }

    @Override
    public boolean open(final Player player, final WorldPosition machine) {
        final MachineInstance instance = MachineEngine.get().machineAt(machine).orElse(null);
        if (instance == null) {
            return false;
        }
        final Key type = instance.type().key();
        return open(player, machine, type.namespace() + "_" + type.value());
    }

    /** The menu the player last opened, or null. */
    public static @Nullable Opened opened(final Player player) {
        return OPEN.get(player.getUniqueId());
    }
}
