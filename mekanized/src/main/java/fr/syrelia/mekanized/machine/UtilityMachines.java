package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.key.Key;

/**
 * The machines that process nothing — storage units, the personal chest and barrel, the charge pad —
 * plus the Fluidic Plenisher, the Formulaic Assemblicator, the lasers, the oredictionificator and
 * the industrial alarm.
 */
public final class UtilityMachines {

    /** The five bin tiers' capacities; the last one is the creative bin's. */
    public static final long[] BIN_CAPACITY = {4096, 8192, 32768, 262144, Long.MAX_VALUE / 4};
    /**
     * Index-aligned with BIN_CAPACITY. The last tier is the creative one, which storage() tops up.
     */
    public static final String[] BIN_TIERS = {"basic", "advanced", "elite", "ultimate", "creative"};

    /** The personal chest's and barrel's owner: "" means not yet bound to a player. */
    public static final MachineDataKey<String> OWNER =
            DataKeys.string("owner", "");

    /** What the machine does with the redstone at its faces: "ignored", "low" or "high". */
    public static final MachineDataKey<String> REDSTONE =
            DataKeys.string("redstone", "ignored");

    private static final ResourcePredicate IS_FLUID = ResourcePredicate.category(MekanizedContent.FLUID);

    private UtilityMachines() {}

    static void register(RegistrationContext context) {
        // Types are registered in the order machines() lists them.
        machines().forEach(context.machineTypes()::register);
    }

    /** Whether the type is one of mekanized's bins. */
    public static boolean isBin(Key type) {
        // Any mekanized type whose name ends in "_bin" counts, not only the five tiers registered
        // here.
        return type.namespace().equals("mekanized") && type.value().endsWith("_bin");
    }

    /** Whether the type is the personal chest or the personal barrel. */
    public static boolean isPersonal(Key type) {
        return type.equals(MekanizedContent.key("personal_chest"))
                || type.equals(MekanizedContent.key("personal_barrel"));
    }

    /** The energy charged per tick. */
    public static final ConfigKey<Long> CHARGE_PER_TICK =
            ConfigKey.whole("charge-per-tick", 50 * 1024, 0, 1_000_000_000_000L).clamped();

    /** The utility machines. */
    static List<MachineType> machines() {
        List<MachineType> machines = new ArrayList<>();
        // Storage units: one slot each; the creative bin keeps its stack full.
        for (int tier = 0; tier < BIN_TIERS.length; tier++) {
            // The tier index picks the capacity, and only the last tier gets the creative top-up.
            machines.add(MachineType.builder(MekanizedContent.key(BIN_TIERS[tier] + "_bin"))
                    .storage(StorageDefinition.slots("items", 1, BIN_CAPACITY[tier]).filter(Items.anyItem()))
                    .port(PortDefinition.builder("items", "items")
                            .direction(PortDirection.INPUT_OUTPUT).group("items").build())
                    .behavior(UtilityBehaviors.storage("items", tier == BIN_TIERS.length - 1))
                    .build());
        }
        // The personal chest and barrel: 54 slots each, bound to an owner, with no ports.
        for (String kind : List.of("personal_chest", "personal_barrel")) {
            // With no ports, these are reached only directly; OWNER "" until bound.
            machines.add(MachineType.builder(MekanizedContent.key(kind)).data(OWNER)
                    .storage(StorageDefinition.slots("items", 54, 64).filter(Items.anyItem()))
                    .behavior(UtilityBehaviors.storage("items", false))
                    .build());
        }
        // The charge pad: an energy buffer fed from the back, bottom and sides.
        machines.add(MachineType.builder(MekanizedContent.key("chargepad"))
                .storage(StorageDefinition.tank("energy", 400 * 6000).filter(MekanizedRegistry.IS_ENERGY))
                .port(PortDefinition.builder("energy", "energy")
                        .direction(PortDirection.INPUT).filter(MekanizedRegistry.IS_ENERGY)
                        .sides(RelativeSide.BACK, RelativeSide.BOTTOM, RelativeSide.LEFT, RelativeSide.RIGHT)
                        .group("energy").build())
                .behavior(UtilityBehaviors.storage("energy", false))
                .build());
        // The Fluidic Plenisher: a bucket of fluid placed in the block below, with a range option.
        machines.add(BasicMachines.base("fluidic_plenisher", 400 * 100)
                .storage(StorageDefinition.tank("fluid", 2 * 5000)
                        .filter(IS_FLUID.and((variant, tags) -> UtilityBehaviors.worldFluid(variant) != null)))
                .storage(StorageDefinition.slots("bucket_in", 1, 16).filter(Items.anyItem()))
                .storage(StorageDefinition.slots("bucket_out", 1, 16).filter(Items.anyItem()))
                .port(PortDefinition.builder("fluid", "fluid")
                        .direction(PortDirection.INPUT)
                        .filter(IS_FLUID)
                        .sides(RelativeSide.BACK, RelativeSide.LEFT, RelativeSide.RIGHT, RelativeSide.TOP)
                        .group("fluid").build())
                .upgradeSlots(2, UtilityMachines::upgrade)
                .behavior(MachineParts.powered(MachineParts.withBuckets(
                        UtilityBehaviors.plenisher("fluid", 2000, 20, 32), "fluid")))
                .build());
        // The Formulaic Assemblicator: pattern + materials in, one crafted copy per cycle out,
        // the pattern kept.
        machines.add(BasicMachines.base("formulaic_assemblicator", 400 * 100)
                .storage(StorageDefinition.slots("pattern", 9, 1).filter(Items.anyItem()))
                .storage(StorageDefinition.slots("input", 18, 64).filter(Items.anyItem()))
                .storage(StorageDefinition.slots("output", 3, 64).filter(Items.anyItem()))
                .port(PortDefinition.builder("input", "input")
                        .direction(PortDirection.INPUT).group("items").build())
                .port(PortDefinition.builder("output", "output")
                        .direction(PortDirection.OUTPUT).group("items").build())
                .upgradeSlots(2, UtilityMachines::upgrade)
                .behavior(MachineParts.powered(UtilityBehaviors.assemblicator(4000, 40)))
                .build());
        // The laser, the laser amplifier and the laser tractor beam fire down their facing.
        machines.add(MachineType.builder(MekanizedContent.key("laser"))
                .data(REDSTONE)
                .storage(StorageDefinition.tank("energy", 2_000_000).filter(MekanizedRegistry.IS_ENERGY))
                .port(PortDefinition.builder("energy", "energy")
                        .direction(PortDirection.INPUT).filter(MekanizedRegistry.IS_ENERGY)
                        .sides(RelativeSide.BACK, RelativeSide.LEFT, RelativeSide.RIGHT, RelativeSide.TOP, RelativeSide.BOTTOM)
                        .group("energy").build())
                .behavior(UtilityBehaviors.laser(5000, false, false))
                .build());
        // This type has no ports. Energy arrives only through beams, since it is listed in
        // LASER_RECEIVERS. It fires up to 5,000,000 per tick from whatever is stored.
        machines.add(MachineType.builder(MekanizedContent.key("laser_amplifier"))
                .data(REDSTONE)
                .storage(StorageDefinition.tank("energy", 5_000_000_000L).filter(MekanizedRegistry.IS_ENERGY))
                .behavior(UtilityBehaviors.laser(5_000_000, true, false))
                .build());
        // Same as the amplifier, but it collects the broken block's drops into its 27 item slots.
        machines.add(MachineType.builder(MekanizedContent.key("laser_tractor_beam"))
                .data(REDSTONE)
                .storage(StorageDefinition.tank("energy", 5_000_000_000L).filter(MekanizedRegistry.IS_ENERGY))
                .storage(StorageDefinition.slots("items", 27, 64).filter(Items.anyItem()))
                .port(PortDefinition.builder("items", "items")
                        .direction(PortDirection.OUTPUT).group("items").build())
                .behavior(UtilityBehaviors.laser(5_000_000, true, true))
                .build());
        // The oredictionificator: rewrites stored stacks to their standard form.
        machines.add(MachineType.builder(MekanizedContent.key("oredictionificator"))
                .storage(StorageDefinition.slots("input", 1, 64).filter(Items.anyItem()))
                .storage(StorageDefinition.slots("output", 1, 64).filter(Items.anyItem()))
                .port(PortDefinition.builder("input", "input")
                        .direction(PortDirection.INPUT).group("items").build())
                .port(PortDefinition.builder("output", "output")
                        .direction(PortDirection.OUTPUT).group("items").build())
                .data(EjectBehavior.EJECT)
                .behavior(EjectBehavior.of(UtilityBehaviors.oredictionificator()))
                .build());
        // The industrial alarm: chimes while powered.
        machines.add(MachineType.builder(MekanizedContent.key("industrial_alarm"))
                .behavior(UtilityBehaviors.alarm(Key.key("minecraft", "block.bell.use")))
                .build());
        return machines;
    }

    /**
     * Both upgradable machines accept the same set: whatever MekanizedRegistry.standardUpgrade
     * allows.
     */
    private static boolean upgrade(UpgradeType type) {
        return MekanizedRegistry.standardUpgrade(type);
    }
}
