package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.DataKeys;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.key.Key;

/**
 * Content-body declarations for the reactor stages: the stage and port machines whose tanks hold
 * the reactors' resources, and the helpers the stages share.
 */
public final class ReactorMachines {
    /**
     * These predicates are package-private so the stage classes share one set of matchers.
     */
    static final ResourcePredicate IS_ENERGY = ResourcePredicate.type(MekanizedContent.ENERGY);
    static final ResourcePredicate IS_HEAT = ResourcePredicate.type(MekanizedContent.HEAT);
    static final ResourcePredicate IS_CHEMICAL = ResourcePredicate.category(MekanizedContent.CHEMICAL);
    static final ResourcePredicate IS_FLUID = ResourcePredicate.category(MekanizedContent.FLUID);

    /** Air blocks that may sit inside a hollow multiblock. */
    static final Set<Key> AIR = Set.of(Key.key("minecraft", "air"), Key.key("minecraft", "cave_air"),
        Key.key("minecraft", "void_air"));

    /** Ticks between processes — once a second. */
    static final long EVERY_TICKS = 20;

    /** The live readout every stage publishes about its own state. */
    public static final MachineDataKey<String> STATUS = DataKeys.string("status", "Not formed");
    /** Whether the stage is doing its job right now. */
    public static final MachineDataKey<Boolean> RUNNING = DataKeys.RUNNING;

    private ReactorMachines() {
    }

    /** Registers every stage and port. */
    public static void register(RegistrationContext context) {
        // Each stage registers its own frame, port and member machine types.
        Boilers.register(context);
        Turbines.register(context);
        Fission.register(context);
        Fusion.register(context);
        Sps.register(context);
    }

    /** The modes each port allows, in UI order — the first is the default. */
    public static final Map<String, List<String>> MODES = Map.of(
        "boiler_valve", List.of("input", "output_steam", "output_coolant"),
        "fission_reactor_port", List.of("input", "output_coolant", "output_waste"),
        "fusion_reactor_port", List.of("input", "output"),
        "sps_port", List.of("input", "output"));

    /** A reactor valve: delivers into its insert set; each mode pushes out the listed resources. */
    static MachineType.Builder valve(String name, List<MultiblockType> types, List<String> insertInto,
                                      Map<String, List<String>> pushes) {
        // Modal ports keep their mode in PORT_MODE. Its default "input" is the first entry of each
        // port's list in MODES.
        return MachineType.builder(MekanizedContent.key(name))
            .data(MultiblockMachines.PORT_MODE)
            .behavior(MultiblockMachines.members(types).modal(insertInto, pushes));
    }

    /** Registers stage kinds that do no work. */
    static void inert(RegistrationContext context, String... names) {
        // Each name gets a member with no storage that never works.
        for (String name : names) {
            context.machineTypes().register(MachineType.builder(MekanizedContent.key(name))
                .behavior(sleeping()).build());
        }
    }

    /** A behavior that sleeps with its block and does no work. */
    static MachineBehavior.Factory sleeping() {
        // Every machine built from this factory puts itself to sleep.
        return type -> MachineContext::sleep;
    }

    /** Matches one fluid or chemical by its short resource name ("water", "deuterium", …). */
    static ResourcePredicate named(String name) {
        // Only the key's value is compared and the namespace is ignored. A "fluid/" prefix is
        // accepted as well, so "deuterium" and "fluid/deuterium" both match.
        return (variant, tags) -> variant.type().key().value().equals(name)
            || variant.type().key().value().equals("fluid/" + name);
    }

    /** Marks the stage idle with the reason, for the anchor's data view. */
    static void idle(MachineContext anchor, String status) {
        // Clearing the active flag and setting the readout together keeps the shown state in step
        // with what the stage is doing.
        anchor.setActive(false);
        anchor.set(STATUS, status);
    }

    /** Marks the stage at work with its readout. */
    static void working(MachineContext anchor, String status) {
        anchor.setActive(true);
        anchor.set(STATUS, status);
    }

    /**
     * This is the total amount across all views, and 0 when the storage has no views.
     */
    static long amount(MachineContext anchor, String storage) {
        return anchor.storage(storage).views().stream().mapToLong(StorageView::amount).sum();
    }

    /**
     * This is the free space summed across views. Callers cap inserts with it so an insert never
     * exceeds the room left.
     */
    static long room(MachineContext anchor, String storage) {
        return anchor.storage(storage).views().stream()
            .mapToLong(view -> view.capacity() - view.amount()).sum();
    }

    /** The resource a storage currently holds (the first non-empty view's). */
    static ResourceVariant variant(MachineContext anchor, String storage) {
        // This throws NoSuchElementException when every view is empty. Check amount first.
        return anchor.storage(storage).views().stream().filter(view -> !view.isEmpty()).findFirst()
            .orElseThrow().variant();
    }

    /** A chemical variant by resource name; throws if the chemical isn't registered. */
    static ResourceVariant chemical(String name) {
        // The lookup is by resource name at call time. An unregistered chemical fails loudly
        // instead of yielding a null variant.
        ResourceType type = MekanizedContent.chemical(name);
        if (type == null) {
            throw new IllegalStateException("no chemical " + name);
        }
        return type.variant();
    }

    /**
     * This is the same contract as chemical, applied to fluids.
     */
    static ResourceVariant fluid(String name) {
        ResourceType type = MekanizedContent.fluid(name);
        if (type == null) {
            throw new IllegalStateException("no fluid " + name);
        }
        return type.variant();
    }

}
