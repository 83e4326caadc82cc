package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.item.ResourceItem;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.mekanized.machine.QioDrives;
import fr.syrelia.mekanized.paper.automation.PaperAutomation;
import fr.syrelia.mekanized.paper.gear.GearBehaviors;
import fr.syrelia.mekanized.paper.gear.GearItems;
import fr.syrelia.mekanized.paper.gear.GearLoreProcessor;
import fr.syrelia.mekanized.paper.gear.GearTools;
import fr.syrelia.mekanized.paper.gear.ModuleHolderBehavior;

import java.util.function.Function;

import net.momirealms.craftengine.core.item.Item;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviors;
import net.momirealms.craftengine.core.item.processor.ItemProcessors;
import net.momirealms.craftengine.core.util.Key;

/**
 * The single registration entry point for every mekanized item behavior: maps each namespaced type id
 * to its {@link ItemBehaviorFactory}.
 */
public final class MekanizedItemBehaviors {

    private MekanizedItemBehaviors() {
    }

    /** Register every behavior type. */
    public static void register() {
        // Each id becomes the key "mekanized:<name>", for example "mekanized:module_holder".
        // Renaming an id changes the key the factory is registered under.
        register("module_holder", ModuleHolderBehavior.FACTORY);

        // tool
        register("configuration_card", PaperTools.CardBehavior.FACTORY);
        register("dictionary", PaperTools.DictionaryBehavior.FACTORY);
        register("gauge_dropper", PaperTools.DropperBehavior.FACTORY);
        register("crafting_formula", PaperTools.FormulaBehavior.FACTORY);
        register("configurator", PaperConfigurator.ConfiguratorBehavior.FACTORY);
        register("tier_installer", PaperConfigurator.InstallerBehavior.FACTORY);
        register("turbine_blade", PaperConfigurator.BladeBehavior.FACTORY);

        // module
        register("module", ModuleHolderBehavior.Module.FACTORY);

        // wear
        register("flamethrower", GearTools.FlamethrowerBehavior.FACTORY);
        register("canteen", GearTools.CanteenBehavior.FACTORY);
        register("meka_tool", GearTools.MekaToolBehavior.FACTORY);
        register("radiation_reader", PaperRadiation.ReaderBehavior.FACTORY);

        // gear
        register("mining_tool", GearBehaviors.MiningTool.FACTORY);
        register("electric_bow", GearBehaviors.ElectricBow.FACTORY);
        register("jetpack", GearBehaviors.Jetpack.FACTORY);
        register("scuba_tank", GearBehaviors.ScubaTank.FACTORY);
        register("fall_absorber", GearBehaviors.FallAbsorber.FACTORY);
        register("radiation_shielding", GearBehaviors.RadiationShielding.FACTORY);
        register("qio_drive", GearBehaviors.QioDrive.FACTORY);

        // portable
        register("portable_teleporter", PaperAutomation.PortableBehavior.TELEPORTER);
        // Both portable ids use the same behavior class, through two separate factories.
        register("portable_qio", PaperAutomation.PortableBehavior.QIO);

        // cardboard
        register("cardboard_box", PaperAutomation.BoxBehavior.FACTORY);
        // The filled cardboard boxes.
        register("cardboard_box_storage", PaperAutomation.FullBoxBehavior.FACTORY);

        // misc
        register("seismic_reader", PaperAutomation.SeismicReaderBehavior.FACTORY);
    }

    /** The item processors mekanized ships (the gear lore readout). Does NOT install the hooks. */
    public static void registerProcessors() {
        // Registered as "mekanized:gear_lore". Applying it to items is left to the caller.
        ItemProcessors.register(Key.of("mekanized", "gear_lore"), GearLoreProcessor.FACTORY);
    }

    private static void register(String name, ItemBehaviorFactory<?> factory) {
        ItemBehaviors.register(Key.of("mekanized", name), factory);
    }

    /** Install every Paper integration that needs more than a registration. */
    public static void install() {
        // Limits come from the QIO drive behavior options, with items first and then kinds, in the
        // order Limits takes them.
        QioDrives.setAccess(item -> {
            GearBehaviors.QioDrive drive = GearBehaviors.options(item, GearBehaviors.QioDrive.class);
            // Items without a QIO drive behavior grant no drive limits.
            return drive == null ? null : new QioDrives.Limits(drive.items(), drive.kinds());
        });

        // Migrate legacy PDC energy and chemical values; the chemical is the item's first
        // non-energy resource.
        PaperItemResources.migratePdcLong("mekanized:energy", Energy.KEY);
        // The explicit Function cast selects the overload that resolves the resource per item,
        // rather than a fixed key like the energy call above.
        PaperItemResources.migratePdcLong("mekanized:gear_chemical",
                (Function<Item, net.kyori.adventure.key.Key>) item -> {
            // A one-element array lets the nested lambdas store a result, since captured locals
            // must be effectively final.
            final net.kyori.adventure.key.Key[] chemical = {null};
            item.getBehavior().ifPresent(behavior ->
                    behavior.let(ResourceItem.class, holder -> {
                        // The null check keeps the first non-energy resource when the behavior
                        // exposes several. The result stays null when there is none.
                        if (chemical[0] == null && !holder.resource().equals(Energy.KEY)) {
                            chemical[0] = holder.resource();
                        }
                    }));
            return chemical[0];
        });
        // Redraw gear items whenever their resources change.
        PaperItemResources.onChange(GearItems::refresh);
    }
}
