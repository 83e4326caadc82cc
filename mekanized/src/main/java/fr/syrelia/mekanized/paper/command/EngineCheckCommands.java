/*
 * Runs in-game checks of how the machine engine treats Mekanized content, and writes each observed
 * value to the plugin logger beside the value it should have. commands() exposes five
 * sub-commands. Three take a block position through PositionSubCommand; they place machines there,
 * or reuse them, and look each one up again through MachineEngine by world key and coordinates.
 * The other two work only on fresh item stacks. Failed placements and the station's delay notice
 * are answered to the sender, and every result goes to the log.
 */
package fr.syrelia.mekanized.paper.command;

import com.mojang.brigadier.context.CommandContext;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineAction;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.libs.paperdispatch.command.CommandResultType;
import fr.syrelia.mekanized.libs.paperdispatch.command.SubCommand;
import fr.syrelia.mekanized.machine.ModificationStation;
import fr.syrelia.mekanized.machine.UtilityMachines;
import fr.syrelia.mekanized.paper.ItemData;
import fr.syrelia.mekanized.paper.PaperWorld;
import fr.syrelia.mekanized.paper.gear.GearBehaviors;
import fr.syrelia.mekanized.paper.gear.GearModules;
import fr.syrelia.mekanized.paper.gear.ModuleHolderBehavior;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.bukkit.item.BukkitItemWrapper;
import net.momirealms.craftengine.core.item.AbstractItem;
import net.momirealms.craftengine.core.item.ItemBuildContext;
import net.momirealms.craftengine.core.item.ItemDefinition;
import net.momirealms.craftengine.core.item.processor.NetworkItemProcessor;
import net.momirealms.craftengine.core.plugin.context.ContextHolder;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/// In-game checks of the machine engine wiring for the Mekanized machines,
/// gear modules and item data.
/// Each check prints the observed values next to the expected ones.
final class EngineCheckCommands {
    /**
     * Block id of the bin, the first of the four blocks that checkBlockOptions lays out.
     */
    private static final String BIN = "basic_bin";
    /**
     * Owner of every sub-command built here, and the source of the logger that log writes to.
     */
    private final Plugin plugin;

    EngineCheckCommands(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Lists the checks in registration order. The three position checks get world and coordinates
     * from PositionSubCommand. The two item checks need the machineengine.admin permission and
     * always report SUCCESS, because their results go to the log rather than to the command
     * outcome.
     */
    List<SubCommand<Plugin>> commands() {
        return List.of(
                new PositionSubCommand(plugin, "check-block-options", this::checkBlockOptions),
                new PositionSubCommand(plugin, "check-upgrades", this::checkUpgrades),
                new PositionSubCommand(plugin, "check-station", this::checkStation),
                SubCommand.builder(plugin, "check-modules")
                        .permission("machineengine.admin")
                        .executes(dispatch -> {
                            checkModules();
                            return CommandResultType.SUCCESS;
                        })
                        .build(),
                SubCommand.builder(plugin, "check-item-data")
                        .permission("machineengine.admin")
                        .executes(dispatch -> {
                            checkItemData();
                            return CommandResultType.SUCCESS;
                        })
                        .build());
    }

    /// Blocks are spaced two apart; an existing CraftEngine custom
    /// block is left in place, so re-running inspects the same machines again.
    private void checkBlockOptions(CommandContext<CommandSourceStack> context,
                                   World world, int x, int y, int z) {
        // Placed along +x at x, x+2, x+4 and x+6; the cable is placed and logged, but only the
        // first three machines are read below.
        String[] ids = {BIN, "basic_energy_cube", "chargepad", "basic_universal_cable"};
        MachineInstance[] machines = new MachineInstance[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Block block = world.getBlockAt(x + 2 * i, y, z);
            boolean placed = false;
            // Any CraftEngine custom block already at the spot is kept, whatever it is; only a
            // non-custom block leads to a placement.
            if (!CraftEngineBlocks.isCustomBlock(block)) {
                if (!MekanizedDebugCommands.place(world, x + 2 * i, y, z, ids[i])) {
                    MekanizedCommands.reply(context, "check-block-options: could not place a " + ids[i]);
                    // Stops at the first failed placement, and blocks placed earlier in the loop
                    // stay where they are.
                    return;
                }
                placed = true;
            }
            // Looked up whether it was just placed or already there; a position without a machine
            // gives null, which is checked after the loop.
            machines[i] = MachineEngine.get()
                    .machineAt(WorldPosition.of(world.getKey(), x + 2 * i, y, z)).orElse(null);
            log("check-block-options: " + ids[i] + " at " + (x + 2 * i) + " " + y + " " + z
                    + (placed ? " placed" : " already there"));
        }
        // The cable at index 3 is not required here, so its absence does not stop the check.
        if (machines[0] == null || machines[1] == null || machines[2] == null) {
            log("check-block-options: a machine is missing");
            return;
        }
        // Capacity of the first view in the bin's "items" storage, taken from its inspection
        // snapshot.
        long bin = machines[0].inspect().storages().get("items").getFirst().capacity();
        // The energy cube's rate for its "out" port is read from its options, with -1 passed as
        // the fallback argument.
        long cubeOut = machines[1].context().options().portRate("out", -1L);
        long pad = machines[2].context().options().get(UtilityMachines.CHARGE_PER_TICK);
        // Compared with the shipped values of bins, energy cubes and chargepads.
        log("check-block-options: bin capacity " + bin + ", energy cube out rate " + cubeOut
                + ", chargepad charge-per-tick " + pad + " (shipped: 4096, 4000, 51200)");
    }

    /// An empty enrichment chamber is offered ten speed upgrades
    /// (eight fit), gives them back on a shift click, and refuses a filter
    /// upgrade.
    private void checkUpgrades(CommandContext<CommandSourceStack> context,
                               World world, int x, int y, int z) {
        // Zero spans clear just this one block, plus loose items within 4 blocks, so a leftover
        // chamber or its drops cannot change the counts.
        reset(world, x, y, z, 0, 0);
        if (!MekanizedDebugCommands.place(world, x, y, z, "enrichment_chamber")) {
            MekanizedCommands.reply(context, "check-upgrades: could not place an enrichment chamber");
            return;
        }
        MachineInstance machine = MachineEngine.get()
                .machineAt(WorldPosition.of(world.getKey(), x, y, z)).orElse(null);
        // Either item may be null; both are checked below together with the machine.
        ItemStack speed = PaperItems.itemOf(MekanizedContent.key("upgrade_speed"));
        ItemStack filter = PaperItems.itemOf(MekanizedContent.key("upgrade_filter"));
        if (machine == null || speed == null || filter == null) {
            log("check-upgrades: the chamber or the upgrade items are missing");
            return;
        }
        // One id is reused for all three clicks, so they all come from the same clicker.
        UUID who = new UUID(0, 0);
        // A left click on row 0 with a stack of ten speed upgrades; the log expects used() to
        // report 8 of the 10.
        MachineAction.Outcome applied = machine.runAction("upgrade", new MachineAction.Click(
                who, MachineAction.ClickKind.LEFT, 0, PaperItems.toResource(speed.asQuantity(10))));
        List<Map<String, String>> rows = machine.list("upgrades");
        // Linear search for the speed row. If the row is absent, speedRow ends at rows.size() and
        // listed becomes "missing".
        int speedRow = 0;
        while (speedRow < rows.size()
                && !rows.get(speedRow).get("id").equals("mekanized:upgrade_speed")) {
            speedRow++;
        }
        String listed = speedRow < rows.size()
                ? rows.get(speedRow).get("count") + "/" + rows.get(speedRow).get("max")
                        + " item " + rows.get(speedRow).get("item")
                : "missing";
        // The shift click with no item targets the row found above; when none was found, the index
        // is rows.size().
        MachineAction.Outcome removed = machine.runAction("upgrade", new MachineAction.Click(
                who, MachineAction.ClickKind.SHIFT, speedRow, null));
        // Each returned stack becomes "amount id", joined with commas: one stack of 8 gives "8
        // mekanized:upgrade_speed", and no stacks gives "nothing".
        String returned = removed.give().stream()
                .map(stack -> stack.amount() + " "
                        + PaperItems.idOf(PaperItems.toItemStacks(stack).getFirst()).asString())
                .reduce((a, b) -> a + ", " + b)
                .orElse("nothing");
        // Filter armature is not listed by the chamber.
        MachineAction.Outcome foreign = machine.runAction("upgrade", new MachineAction.Click(
                who, MachineAction.ClickKind.LEFT, 0, PaperItems.toResource(filter)));
        // The refusal message is flattened to plain text, or "none" when the outcome carries no
        // message.
        String foreignMessage = foreign.message() == null ? "none"
                : PlainTextComponentSerializer.plainText()
                .serialize(foreign.message());
        // rows was read before the shift click, so the logged row count is the one right after
        // installing; "filter refused" is true when the outcome reports not done.
        log("check-upgrades: installed " + applied.used() + " (expected 8), listed " + listed
                + " (expected 8/8 item mekanized:upgrade_speed), gave back " + returned
                + " (expected 8 mekanized:upgrade_speed), " + rows.size()
                + " rows (expected 3: speed, energy, anchor), filter refused "
                + !foreign.done() + " (expected true): " + foreignMessage);
    }

    /// A station fed a tool, two fortune units and energy installs
    /// the units and enchants the tool; the result is checked six seconds later.
    private void checkStation(CommandContext<CommandSourceStack> context,
                              World world, int x, int y, int z) {
        // Clears the block first so that the placement below starts from an empty spot.
        reset(world, x, y, z, 0, 0);
        if (!MekanizedDebugCommands.place(world, x, y, z, "modification_station")) {
            MekanizedCommands.reply(context, "check-station: could not place a modification station");
            return;
        }
        MachineInstance station = MachineEngine.get()
                .machineAt(WorldPosition.of(world.getKey(), x, y, z)).orElse(null);
        ItemStack tool = PaperItems.itemOf(MekanizedContent.key("meka_tool"));
        ItemStack unit = PaperItems.itemOf(MekanizedContent.key("module_fortune_unit"));
        if (station == null || tool == null || unit == null) {
            log("check-station: the station or the items are missing");
            return;
        }
        // Declared outside the try so the accepted amounts outlive the transaction and reach the
        // delayed log.
        long toolIn;
        long unitsIn;
        long energyIn;
        // All three inserts share one outer transaction and are committed together. Each returns
        // the amount it accepted, and the log compares these with [1, 2, 40000].
        try (Transaction transaction = station.context().transactions().openOuter()) {
            toolIn = station.context().storage("gear").insert(
                    PaperItems.toResource(tool).variant(), 1, transaction);
            unitsIn = station.context().storage("module").insert(
                    PaperItems.toResource(unit).variant(), 2, transaction);
            energyIn = station.context().storage("energy").insert(
                    MekanizedContent.ENERGY.variant(), 40_000L, transaction);
            // Committed before try-with-resources closes the transaction.
            transaction.commit();
        }
        // Wakes the station with INPUT_CHANGED after the committed inserts, so that it processes
        // the new contents.
        station.wake(WakeReason.INPUT_CHANGED);
        MekanizedCommands.reply(context, "check-station: installing; checking in 6 s");
        // Runs 120 ticks later, which is 6 s at 20 ticks per second, through the scheduler for
        // this location, on the station captured here.
        PaperWorld.scheduler().runLater(new Location(world, x, y, z), () -> {
            // Only the first module row is reported; an empty list logs "none".
            List<Map<String, String>> modules = station.list("modules");
            String installed = modules.isEmpty() ? "none"
                    : modules.getFirst().get("name") + " " + modules.getFirst().get("level")
                            + "/" + modules.getFirst().get("max");
            int fortune = fortuneLevel(station);
            // A left click on module row 0 with no item takes a unit out, and Fortune is then read
            // again, expected to fall from 2 to 1.
            MachineAction.Outcome take = station.runAction("module",
                    new MachineAction.Click(new UUID(0, 0), MachineAction.ClickKind.LEFT, 0, null));
            log("check-station: put in " + Arrays.toString(new long[]{toolIn, unitsIn, energyIn})
                    + " (expected [1, 2, 40000]), listed " + installed
                    + " (expected fortune_unit 2/3), Fortune " + fortune
                    + " (expected 2), status '" + station.context().get(ModificationStation.STATUS)
                    + "', took out "
                    + take.give().stream().mapToLong(ResourceStack::amount).sum()
                    + " (expected 1), then Fortune " + fortuneLevel(station) + " (expected 1)");
        }, 120L);
    }

    /**
     * Returns the Fortune level of the first non-empty view in the station's "gear" storage,
     * rebuilt as a single item. The loop returns on that first item, so later views are never
     * read. Returns -1 when the storage holds nothing, or when the item or the Fortune enchantment
     * cannot be resolved.
     */
    private static int fortuneLevel(MachineInstance station) {
        for (StorageView view : station.context().storage("gear").views()) {
            if (view.isEmpty()) continue;
            ItemStack item = PaperItems.toItemStack(view.variant(), 1);
            Enchantment fortune = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("fortune"));
            return item != null && fortune != null ? item.getEnchantmentLevel(fortune) : -1;
        }
        return -1;
    }

    /**
     * Clears a (dx+1) by (dz+1) area at height y, starting from (x, z); dx = dz = 0 clears one
     * block. For each block it removes a CraftEngine custom block, empties any container's
     * inventory, and sets the block to air.
     */
    private static void reset(World world, int x, int y, int z, int dx, int dz) {
        for (int ix = 0; ix <= dx; ix++) {
            for (int iz = 0; iz <= dz; iz++) {
                Block block = world.getBlockAt(x + ix, y, z + iz);
                if (CraftEngineBlocks.isCustomBlock(block)) CraftEngineBlocks.remove(block);
                // getState(false) gives the live state rather than a snapshot, so clearing its
                // inventory acts on the block itself.
                if (block.getState(false) instanceof Container container) {
                    container.getInventory().clear();
                }
                block.setType(Material.AIR);
            }
        }
        // Dropped items are removed within a 4-block radius of the centre of (x, y, z) only,
        // whatever the values of dx and dz.
        world.getNearbyEntitiesByType(Item.class,
                        new Location(world, x + 0.5, y + 0.5, z + 0.5), 4.0)
                .forEach(Entity::remove);
    }

    /**
     * Works on fresh item stacks, with no world involved. A meka_tool tests how fortune units
     * drive the Fortune enchantment, and a mekasuit_bodyarmor tests how energy units change energy
     * capacity.
     */
    private void checkModules() {
        ItemStack tool = PaperItems.itemOf(MekanizedContent.key("meka_tool"));
        ItemStack suit = PaperItems.itemOf(MekanizedContent.key("mekasuit_bodyarmor"));
        ModuleHolderBehavior.Module fortune = GearBehaviors.module("fortune_unit");
        ModuleHolderBehavior.Module energy = GearBehaviors.module("energy_unit");
        if (tool == null || suit == null || fortune == null || energy == null) {
            log("check-modules: the gear or the module items are missing");
            return;
        }
        Enchantment fortuneEnchantment = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("fortune"));
        // The tool starts with its own Fortune 1, so the check can see it overridden while units
        // are installed and restored once they are gone.
        tool.addUnsafeEnchantment(fortuneEnchantment, 1);
        List<Object> installs = new ArrayList<>();
        // Four install attempts, each result logged as returned; the expected [1, 2, 3, null]
        // means the fourth is refused.
        for (int i = 0; i < 4; i++) installs.add(GearModules.install(tool, fortune));
        int enchanted = tool.getEnchantmentLevel(fortuneEnchantment);
        // Switching the unit off should fall back to the tool's own level; the next toggle turns
        // it on again before the removals.
        GearModules.toggle(tool, "fortune_unit");
        int off = tool.getEnchantmentLevel(fortuneEnchantment);
        GearModules.toggle(tool, "fortune_unit");
        GearModules.remove(tool, "fortune_unit", 1);
        int afterOne = tool.getEnchantmentLevel(fortuneEnchantment);
        // Asks for 9 while 2 remain; the returned count of units actually removed is expected to
        // be 2.
        int removedRest = GearModules.remove(tool, "fortune_unit", 9);
        int restored = tool.getEnchantmentLevel(fortuneEnchantment);
        // The tool's own Fortune is overridden by the units and restored
        // when the last unit goes.
        log("check-modules: fortune units " + installs + " (expected [1, 2, 3, null])"
                + ", Fortune " + enchanted + " (expected 3)"
                + ", off " + off + " (expected 1, the tool's own)"
                + ", after one out " + afterOne + " (expected 2)"
                + ", " + removedRest + " more out (expected 2)"
                + ", then " + restored + " (expected 1)");

        // Energy units grow capacity; removing one drains what no longer fits.
        long baseCapacity = PaperItemResources.capacity(suit, Energy.KEY);
        // Two energy units; the log expects the capacity to become four times the base.
        GearModules.install(suit, energy);
        GearModules.install(suit, energy);
        long after = PaperItemResources.capacity(suit, Energy.KEY);
        // The returned value is the unit's new on/off state, expected false after this switch.
        boolean offState = GearModules.toggle(suit, "energy_unit");
        // Fills the suit to its two-unit capacity, so removing one unit leaves more energy than
        // fits; the log expects the amount to drop to twice the base capacity.
        PaperItemResources.withAmount(suit, Energy.KEY, after);
        GearModules.remove(suit, "energy_unit", 1);
        long drained = PaperItemResources.amount(suit, Energy.KEY);
        log("check-modules: energy units: capacity " + baseCapacity + " then " + after
                + " (expected x4), switched off " + offState + " (expected false)"
                + ", full then one out: " + drained + " (expected " + (baseCapacity * 2) + ")"
                + ", modules " + ItemData.getStrings(suit, ItemData.Field.MODULES)
                + " (expected [energy_unit:1])");
    }

    /**
     * Writes values under the old persistent-data keys, then reads them back only through the
     * current accessors. It then checks that a write through those accessors removes the old keys.
     * Finally it runs the tool through its CraftEngine client-bound processors to see the lore
     * built from the new data.
     */
    private void checkItemData() {
        // Raw keys in the mekanized namespace, written directly so the readers below meet data in
        // the old layout.
        NamespacedKey energy = new NamespacedKey("mekanized", "energy");
        NamespacedKey modules = new NamespacedKey("mekanized", "modules");
        NamespacedKey configuration = new NamespacedKey("mekanized", "configuration");
        NamespacedKey dropperAmount = new NamespacedKey("mekanized", "dropper_amount");
        NamespacedKey boxItems = new NamespacedKey("mekanized", "box_items");
        ItemStack tool = PaperItems.itemOf(MekanizedContent.key("meka_tool"));
        ItemStack card = PaperItems.itemOf(MekanizedContent.key("configuration_card"));
        if (tool == null || card == null) {
            log("check-item-data: Mekanized items are not loaded");
            return;
        }
        // Old-style persistent data.
        tool.editMeta(meta -> {
            meta.getPersistentDataContainer().set(energy, PersistentDataType.LONG, 5000L);
            meta.getPersistentDataContainer().set(modules, PersistentDataType.STRING,
                    "vein_mining_unit,energy_unit");
        });
        card.editMeta(meta -> {
            meta.getPersistentDataContainer().set(configuration, PersistentDataType.STRING, "old card");
            meta.getPersistentDataContainer().set(dropperAmount, PersistentDataType.LONG, 42L);
            meta.getPersistentDataContainer().set(boxItems, PersistentDataType.BYTE_ARRAY, new byte[]{1, 2, 3});
        });

        // Every value here is read through the new API, so each match with what was just written
        // shows that the old key is still understood.
        long migratedEnergy = PaperItemResources.amount(tool, Energy.KEY);
        long migratedCapacity = PaperItemResources.capacity(tool, Energy.KEY);
        List<String> migratedModules = ItemData.getStrings(tool, ItemData.Field.MODULES);
        String migratedCard = ItemData.getString(card, ItemData.Field.CONFIGURATION);
        long migratedAmount = ItemData.getLong(card, ItemData.Field.DROPPER_AMOUNT);
        byte[] migratedBytes = ItemData.getBytes(card, ItemData.Field.BOX_ITEMS);

        log("check-item-data: energy " + migratedEnergy + " (expected 5000)"
                + ", capacity " + migratedCapacity + " (expected 32000000, energy unit x2)"
                + ", modules " + migratedModules + " (expected [vein_mining_unit, energy_unit])"
                + ", card '" + migratedCard + "' (expected 'old card')"
                + ", dropper " + migratedAmount + " (expected 42)"
                + ", box " + Arrays.toString(migratedBytes) + " (expected [1, 2, 3])");

        // What the new code writes, and that the old storage is cleared.
        PaperItemResources.withAmount(tool, Energy.KEY, 7000L);
        ItemData.setStrings(tool, ItemData.Field.MODULES, List.of("silk_touch_unit"));
        // Both old keys must be absent for this to be true; the meta is fetched once per key.
        boolean oldCleared = !tool.getItemMeta().getPersistentDataContainer().has(energy)
                && !tool.getItemMeta().getPersistentDataContainer().has(modules);
        log("check-item-data: after writing, energy "
                + PaperItemResources.amount(tool, Energy.KEY)
                + " (expected 7000)"
                + ", modules " + ItemData.getStrings(tool, ItemData.Field.MODULES)
                + " (expected [silk_touch_unit])"
                + ", old persistent data gone: " + oldCleared + " (expected true)");

        // The lore contribution, end to end through the CraftEngine processors.
        AbstractItem<BukkitItemWrapper> wrapped = BukkitAdaptor.adapt(tool).copy();
        // The definition is taken from the wrapper made by copy() above; without one there are no
        // processors to run.
        ItemDefinition definition = wrapped.getDefinitionOrNull();
        if (definition == null) {
            log("check-item-data: the Meka-Tool has no CraftEngine definition");
            return;
        }
        // The context is built with a null first argument and an empty holder, then passed in
        // order through every client-bound processor of the definition.
        ItemBuildContext context = ItemBuildContext.of(null, wrapped, ContextHolder.empty());
        for (NetworkItemProcessor processor : definition.clientBoundProcessors()) {
            processor.apply(context);
        }
        // Logs the lore JSON of the processed item, or "none". The expected 16,000,000 J is half
        // the 32,000,000 expected while the modules named an energy unit.
        log("check-item-data: lore sent " + context.item().loreJson().map(Object::toString).orElse("none")
                + " (expected a silk touch unit line, then energy 7,000 / 16,000,000 J)");
    }

    /**
     * Every check result goes to the plugin logger at info level, not to the command sender.
     */
    private void log(String message) {
        plugin.getLogger().info(message);
    }
}
