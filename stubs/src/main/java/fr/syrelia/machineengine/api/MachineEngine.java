// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api;

import fr.syrelia.machineengine.api.addon.AddonRegistration;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.platform.Scheduler;
import fr.syrelia.machineengine.api.player.PlayerRegistry;
import fr.syrelia.machineengine.api.registry.RegistryAccess;
import fr.syrelia.machineengine.api.transfer.TransactionManager;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.machineengine.standin.Engine;
import fr.syrelia.machineengine.standin.EngineTransaction;
import fr.syrelia.machineengine.standin.PlatformScheduler;
import org.bukkit.plugin.Plugin;

import java.util.Optional;

/** The engine, reached through {@link #get()} once it is enabled. */
public final class MachineEngine {

    private static final MachineEngine INSTANCE = new MachineEngine();

    private MachineEngine() {
    }

    /** The engine; throws IllegalStateException while it is not enabled. */
    public static MachineEngine get() {
        if (!Engine.isEnabled()) {
            throw new IllegalStateException("MachineEngine is not enabled");
        }
        return INSTANCE;
    }

    /** Registers an addon (from its plug-in's onLoad); refused, with the reason logged, outside its API range. */
    public static boolean register(final AddonRegistration registration) {
        return Engine.register(registration);
    }

    /** The scheduler tasks of a plug-in run on. */
    public static Scheduler scheduler(final Plugin plugin) {
        return new PlatformScheduler(plugin);
    }

    public Optional<MachineInstance> machineAt(final WorldPosition position) {
        return Optional.ofNullable(Engine.machines().get(position));
    }

    public RegistryAccess registries() {
        return Engine.registries();
    }

    public TransactionManager transactions() {
        return EngineTransaction::openOuter;
    }

    public PlayerRegistry players() {
        return Engine.players();
    }
}
