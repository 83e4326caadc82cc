// Stand-in for MachineEngine: the engine's state and its start (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.addon.AddonRegistration;
import fr.syrelia.machineengine.api.event.EngineEvents;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.ResourceNames;
import fr.syrelia.machineengine.api.player.MachinePlayer;
import fr.syrelia.machineengine.api.player.PlayerRegistry;
import fr.syrelia.machineengine.api.recipe.Recipe;
import fr.syrelia.machineengine.api.registry.ReloadContext;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The engine's state, in statics reset by {@link #reset} (onLoad); {@link #enable} starts it. */
public final class Engine {

    /** The API version this stand-in offers; addons state the range they accept. */
    public static final String API_VERSION = "0.5";

    private static Logger logger = Logger.getLogger("MachineEngine");
    private static boolean frozen;
    private static boolean enabled;
    private static final List<AddonRegistration> ADDONS = new ArrayList<>();
    private static final List<Consumer<ReloadContext<Recipe>>> RECIPE_PROVIDERS = new ArrayList<>();
    private static EngineRegistries registries = new EngineRegistries(() -> frozen);
    private static Events events = new Events(logger);
    private static final Map<WorldPosition, MachineInstance> MACHINES = new HashMap<>();
    private static final Map<UUID, MachinePlayer> PLAYERS = new HashMap<>();

    private Engine() {
    }

    /** Forgets every addon, registry entry, machine and player (a fresh start). */
    public static void reset(final Logger log) {
        logger = log;
        frozen = false;
        enabled = false;
        ADDONS.clear();
        RECIPE_PROVIDERS.clear();
        registries = new EngineRegistries(() -> frozen);
        events = new Events(log);
        MachineRuntime.reset();
        PLAYERS.clear();
        ResourceNames.reset();
    }

    /** Accepts an addon whose API range holds {@link #API_VERSION}; otherwise logs why and refuses it. */
    public static boolean register(final AddonRegistration addon) {
        if (frozen) {
            throw new IllegalStateException("MachineEngine's registries are frozen: " + addon.name() + " registered too late");
        }
        final String range = addon.apiRange();
        if (range != null && !VersionRange.contains(range, API_VERSION)) {
            logger.warning("Refused the addon " + addon + ": it requires the MachineEngine API " + range
                    + ", this is " + API_VERSION);
            return false;
        }
        ADDONS.add(addon);
        return true;
    }

    /**
     * Runs the registration callbacks, builds the recipes (those of the definition files under {@code definitions}, if
     * any, included), freezes the registries and tells the addons.
     */
    public static void enable(final @Nullable Path definitions) {
        runRegistrations();
        if (definitions != null) {
            RECIPE_PROVIDERS.add(context -> Definitions.load(definitions, context));
        }
        reloadRecipes();
        freeze();
        enabled = true;
    }

    /** Each accepted addon's callback, once, in registration order; a failing addon is logged and skipped. */
    private static void runRegistrations() {
        for (final AddonRegistration addon : List.copyOf(ADDONS)) {
            if (addon.callback() == null) {
                continue;
            }
            try {
                addon.callback().accept(new Registration(addon, registries));
            } catch (RuntimeException | LinkageError e) {
                logger.log(Level.SEVERE, "The registration of " + addon + " failed", e);
            }
        }
    }

    /** Rebuilds the recipe registry from the providers. */
    private static void reloadRecipes() {
        registries.recipes.clear();
        final ReloadContext<Recipe> context = registries.recipes::register;
        for (final Consumer<ReloadContext<Recipe>> provider : RECIPE_PROVIDERS) {
            try {
                provider.accept(context);
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "A recipe provider failed", e);
            }
        }
    }

    /** Closes the registries to registration and fires REGISTRIES_FROZEN. */
    private static void freeze() {
        frozen = true;
        events.fire(EngineEvents.REGISTRIES_FROZEN, new EngineEvents.Registries(registries));
    }

    public static void disable() {
        enabled = false;
    }

    static void addRecipeProvider(final Consumer<ReloadContext<Recipe>> provider) {
        RECIPE_PROVIDERS.add(provider);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static Logger logger() {
        return logger;
    }

    public static EngineRegistries registries() {
        return registries;
    }

    public static Events events() {
        return events;
    }

    /** The placed machines by position ({@link MachineRuntime} fills it). */
    public static Map<WorldPosition, MachineInstance> machines() {
        return MACHINES;
    }

    /** The loaded players' data. */
    public static PlayerRegistry players() {
        return id -> Optional.ofNullable(PLAYERS.get(id));
    }

    public static Map<UUID, MachinePlayer> playerData() {
        return PLAYERS;
    }

    public static @Nullable ResourceType resourceType(final Key id) {
        return registries.resourceTypes.get(id).orElse(null);
    }
}
