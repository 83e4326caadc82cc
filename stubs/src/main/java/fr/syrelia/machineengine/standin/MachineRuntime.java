// Stand-in for MachineEngine: placing, removing and ticking machines and transports (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.config.BlockOptions;
import fr.syrelia.machineengine.api.machine.MachineEvents;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.network.TransportType;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.core.block.CustomBlock;
import net.momirealms.craftengine.standin.Packs;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.logging.Level;

/** Placed machine or transport blocks become ones; {@link #tick} ticks the due machines, then the transports. */
public final class MachineRuntime {

    private static long gameTime;
    private static @Nullable Machine ticking;

    private MachineRuntime() {
    }

    /** Forgets the placed machines and transports (a fresh start). */
    static void reset() {
        gameTime = 0;
        ticking = null;
        Engine.machines().clear();
        Transports.reset();
        MachineWorld.reset();
    }

    public static long gameTime() {
        return gameTime;
    }

    /** The machine whose tick is running, or null. */
    static @Nullable Machine ticking() {
        return ticking;
    }

    /**
     * A block of this id was placed: makes the machine (facing as given, with the block's options) or the transport
     * there. False when the id is neither, or something is already there.
     */
    public static boolean place(final WorldPosition position, final Key id, final Direction facing,
                                final BlockOptions options) {
        final Key key = Key.key(id.namespace(), id.value());
        final MachineType type = Engine.registries().machineTypes.get(key).orElse(null);
        final TransportType transport = Engine.registries().transportTypes.get(key).orElse(null);
        if (Engine.machines().containsKey(position) || Transports.at(position) != null
                || type == null && transport == null) {
            return false;
        }
        if (transport != null) {
            Transports.place(position, transport);
            return true;
        }
        final Machine machine = new Machine(position, type, facing, options);
        Engine.machines().put(position, machine);
        machine.behavior().onLoad(machine);
        Engine.events().fire(MachineEvents.MACHINE_LOAD, new MachineEvents.MachineEvent(machine));
        return true;
    }

    /** The block there was removed: its machine (told first) or transport goes. False when there was none. */
    public static boolean remove(final WorldPosition position) {
        if (Transports.remove(position)) {
            return true;
        }
        if (!(Engine.machines().get(position) instanceof Machine machine)) {
            return false;
        }
        machine.behavior().onRemove(machine);
        Engine.events().fire(MachineEvents.MACHINE_REMOVE, new MachineEvents.MachineEvent(machine));
        Engine.machines().remove(position);
        return true;
    }

    /** Replaces the machine there by one of another type, keeping facing, stock, data, settings; false if it cannot. */
    public static boolean replace(final WorldPosition position, final Key id) {
        final MachineType type = Engine.registries().machineTypes.get(id).orElse(null);
        if (type == null || !(Engine.machines().get(position) instanceof Machine old)
                || old.process().current() != null) {
            return false;
        }
        final Machine machine = new Machine(position, type, old.facing(), old.blockOptions());
        machine.takeOver(old);
        old.behavior().onUnload(old);
        Engine.machines().put(position, machine);
        machine.behavior().onLoad(machine);
        Engine.events().fire(MachineEvents.MACHINE_LOAD, new MachineEvents.MachineEvent(machine));
        final World world = Bukkit.getServer() == null ? null : Bukkit.getWorld(new NamespacedKey(
                position.world().namespace(), position.world().value()));
        final CustomBlock block = Packs.block(net.momirealms.craftengine.core.util.Key.of(id.namespace(), id.value()));
        if (world != null && block != null) {
            final Block at = world.getBlockAt(position.position().x(), position.position().y(), position.position().z());
            if (CraftEngineBlocks.isCustomBlock(at)) {
                CraftEngineBlocks.place(at, block, null);
            }
        }
        return true;
    }

    /** The server stops: each machine is unloaded (kept in memory for nothing). */
    public static void unloadAll() {
        for (final MachineInstance machine : List.copyOf(Engine.machines().values())) {
            ((Machine) machine).behavior().onUnload(machine.context());
        }
    }

    /** One game tick. */
    public static void tick() {
        gameTime++;
        for (final MachineInstance instance : List.copyOf(Engine.machines().values())) {
            if (instance instanceof Machine machine && machine.due(gameTime)
                    && Engine.machines().get(machine.position()) == machine) {
                ticking = machine;
                try {
                    machine.tick(gameTime);
                } finally {
                    ticking = null;
                }
            }
        }
        try {
            Transports.tick();
        } catch (RuntimeException e) {
            Engine.logger().log(Level.SEVERE, "The transports failed to tick", e);
        }
    }
}
