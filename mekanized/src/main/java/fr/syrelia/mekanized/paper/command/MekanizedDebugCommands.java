/*
 * Builds admin debug sub-commands that place Mekanized blocks at a target position and exercise
 * machines through the machine-engine API. Each sub-command is a PositionSubCommand whose handler
 * receives the resolved world and block coordinates. test, test-cable and test-chemistry follow
 * the same steps: place the blocks, look up the machine with machineAt, insert resources through
 * its upward resource handler in one committed outer transaction, then schedule a delayed check at
 * the same location. That check logs storage amounts next to the expected numbers. place refuses a
 * position whose chunk the current thread does not own, so handlers must already run on the
 * target's region.
 */
package fr.syrelia.mekanized.paper.command;

import com.mojang.brigadier.context.CommandContext;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.capability.Capabilities;
import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.libs.paperdispatch.command.SubCommand;
import fr.syrelia.mekanized.paper.PaperWorld;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.List;

import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Placement and smoke-tests driven against physical blocks, kept apart from {@link MekanizedStructures}.
 */
final class MekanizedDebugCommands {

    /**
     * Passed to every sub-command, and its logger receives the delayed test results.
     */
    private final Plugin plugin;

    MekanizedDebugCommands(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Each call returns a new immutable list of four sub-commands. Only place-set is written
     * inline because it only places blocks and replies.
     */
    List<SubCommand<Plugin>> commands() {
        return List.of(
            new PositionSubCommand(plugin, "test", this::test),
            new PositionSubCommand(plugin, "place-set", (context, world, x, y, z) -> {
                // The && chain short-circuits, so once one placement fails the later blocks are
                // not attempted. Blocks placed before the failure stay in the world.
                boolean placed = place(world, x, y, z, "crusher")
                    && place(world, x + 1, y, z, "basic_energy_cube")
                    && place(world, x + 2, y, z, "basic_universal_cable");
                MekanizedCommands.reply(context, "mekanized place-set: "
                    + (placed ? "crusher, energy cube, cable placed" : "placement failed"));
            }),
            new PositionSubCommand(plugin, "test-chemistry", this::testChemistry),
            new PositionSubCommand(plugin, "test-cable", this::testCable)
        );
    }

    /** Places an enrichment chamber, feeds it through the API and prints the output a while later. */
    private void test(CommandContext<CommandSourceStack> context, World world, int x, int y, int z) {
        // The same Location is used to place the chamber and to schedule the delayed check, so the
        // check runs on the region that owns the chamber.
        Location at = new Location(world, x, y, z);
        // Unlike place(), this call makes no region-ownership check. A false result is reported as
        // the content pack possibly not being loaded.
        if (!CraftEngineBlocks.place(at, Key.of("mekanized", "enrichment_chamber"), false)) {
            MekanizedCommands.reply(context, "mekanized test: could not place the enrichment chamber (is the Mekanized pack loaded?)");
            return;
        }
        WorldPosition position = WorldPosition.of(world.getKey(), x, y, z);
        MachineInstance chamber = MachineEngine.get().machineAt(position).orElse(null);
        ItemStack ore = PaperItems.itemOf(MekanizedContent.key("osmium_ore"));
        // Both values are checked before the capability lookup. The orElseThrow below still throws
        // if the chamber exposes no resource handler on its UP side.
        if (chamber == null || ore == null) {
            MekanizedCommands.reply(context, "mekanized test: no machine or no osmium ore item");
            return;
        }
        ResourceHandler port = chamber.capability(Capabilities.RESOURCE_HANDLER, Direction.UP).orElseThrow();
        // The energy and the ore insert under one outer transaction, so both take effect together
        // on commit.
        try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
            port.insert(MekanizedContent.ENERGY.variant(), 20_000L, transaction);
            port.insert(PaperItems.toResource(ore).variant(), 1L, transaction);
            transaction.commit();
        }
        MekanizedCommands.reply(context, "mekanized test: enrichment chamber fed with 20 kJ and 1 osmium ore; result in 11 s");

        // The delay is 220 ticks, which at 20 ticks per second is the 11 s announced in the reply.
        // The machine is looked up again because it may have been removed in the meantime; if it
        // is gone, nothing is logged.
        PaperWorld.scheduler().runLater(at, () -> {
            MachineInstance machine = MachineEngine.get().machineAt(position).orElse(null);
            if (machine == null) {
                return;
            }
            long dust = 0;
            long energy = 0;
            // Sums every output view holding dust_osmium. Views with a null variant or no item
            // data are skipped. The expected figures are 2 dust from 1 ore, and 20 000 J inserted
            // minus 10 000 J used, leaving 10 000 J.
            for (StorageView view : machine.inspect().storages().get("output")) {
                ItemData data = view.variant() == null ? null : view.variant().components().get(Items.DATA);
                if (data != null && data.item().equals(MekanizedContent.key("dust_osmium"))) {
                    dust += view.amount();
                }
            }
            for (StorageView view : machine.inspect().storages().get("energy")) {
                energy += view.amount();
            }
            plugin.getLogger().info("mekanized test: " + dust + " osmium dust (expected 2), "
                + energy + " J left (expected 10000)");
        }, 220L);
    }

    /** Wires a cube through a cable into a chamber and checks that the chain works. */
    private void testCable(CommandContext<CommandSourceStack> context, World world, int x, int y, int z) {
        // The chamber is at z, the cable at z+1 and the creative cube at z+2. No energy is
        // inserted directly here, so the chamber can only be powered through the cable.
        boolean placed = place(world, x, y, z, "enrichment_chamber")
            && place(world, x, y, z + 1, "basic_universal_cable")
            && place(world, x, y, z + 2, "creative_energy_cube");
        if (!placed) {
            MekanizedCommands.reply(context, "mekanized test-cable: placement failed");
            return;
        }
        WorldPosition chamberAt = WorldPosition.of(world.getKey(), x, y, z);
        MachineInstance chamber = MachineEngine.get().machineAt(chamberAt).orElse(null);
        ItemStack ore = PaperItems.itemOf(MekanizedContent.key("osmium_ore"));
        // Unlike test, this returns without replying to the sender when the machine or the ore
        // item is missing.
        if (chamber == null || ore == null) {
            return;
        }
        ResourceHandler port = chamber.capability(Capabilities.RESOURCE_HANDLER, Direction.UP).orElseThrow();
        try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
            port.insert(PaperItems.toResource(ore).variant(), 1L, transaction);
            transaction.commit();
        }
        MekanizedCommands.reply(context, "mekanized test-cable: cube > cable > chamber with 1 osmium ore; result in 12 s");
        // The delay is 240 ticks, which is 12 s at 20 ticks per second.
        PaperWorld.scheduler().runLater(new Location(world, x, y, z), () -> {
            MachineInstance machine = MachineEngine.get().machineAt(chamberAt).orElse(null);
            if (machine == null) {
                return;
            }
            long dust = 0;
            for (StorageView view : machine.inspect().storages().get("output")) {
                ItemData data = view.variant() == null ? null : view.variant().components().get(Items.DATA);
                if (data != null && data.item().equals(MekanizedContent.key("dust_osmium"))) {
                    dust += view.amount();
                }
            }
            plugin.getLogger().info("mekanized test-cable: " + dust
                + " osmium dust (expected 2), powered through the cable");
        }, 240L);
    }

    /** separator > tube > tank: splits water and logs where the gases ended up. */
    private void testChemistry(CommandContext<CommandSourceStack> context, World world, int x, int y, int z) {
        // The separator is at x, the tube at x+1 and the tank at x+2 along the x axis.
        boolean placed = place(world, x, y, z, "electrolytic_separator")
            && place(world, x + 1, y, z, "basic_pressurized_tube")
            && place(world, x + 2, y, z, "basic_chemical_tank");
        // The lookup runs even when placement failed. The combined check below reports either case
        // with the same message.
        WorldPosition separatorAt = WorldPosition.of(world.getKey(), x, y, z);
        MachineInstance separator = MachineEngine.get().machineAt(separatorAt).orElse(null);
        ResourceType water = MekanizedContent.fluid("water");
        if (!placed || separator == null || water == null) {
            MekanizedCommands.reply(context, "mekanized test-chemistry: placement failed");
            return;
        }
        ResourceHandler port = separator.capability(Capabilities.RESOURCE_HANDLER, Direction.UP).orElseThrow();
        try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
            // 160 000 energy and 1 000 mB of water go in together under one transaction.
            port.insert(MekanizedContent.ENERGY.variant(), 160_000L, transaction);
            port.insert(water.variant(), 1_000L, transaction);
            transaction.commit();
        }
        MekanizedCommands.reply(context, "mekanized test-chemistry: separator > tube > chemical tank with 1000 mB of water; result in 30 s");
        // The delay is 600 ticks, which is 30 s. The tank's chemical storage and the separator's
        // output storage are both logged, because the gases may be split between them.
        PaperWorld.scheduler().runLater(new Location(world, x, y, z), () -> {
            WorldPosition tankAt = WorldPosition.of(world.getKey(), x + 2, y, z);
            plugin.getLogger().info("mekanized test-chemistry: tank " + contents(tankAt, "chemical")
                + ", separator " + contents(separatorAt, "output")
                + " (expected 1000 mB hydrogen and 500 mB oxygen in all)");
        }, 600L);
    }

    /**
     * Formats each non-empty view of the named storage as "<amount> mB <type key value>", joined
     * by commas. For example, views of 1000 and 500 give two entries separated by ", ". It returns
     * "(gone)" when no machine is at the position and "empty" when every view is empty.
     */
    private static String contents(WorldPosition position, String storage) {
        MachineInstance machine = MachineEngine.get().machineAt(position).orElse(null);
        if (machine == null) {
            return "(gone)";
        }
        StringBuilder text = new StringBuilder();
        for (StorageView view : machine.inspect().storages().get(storage)) {
            if (view.isEmpty()) {
                continue;
            }
            if (!text.isEmpty()) {
                text.append(", ");
            }
            text.append(view.amount()).append(" mB ").append(view.variant().type().key().value());
        }
        return text.isEmpty() ? "empty" : text.toString();
    }

    /**
     * Places one block from the Mekanized content. False when the current thread does not own the
     * block's region or the placement fails.
     */
    static boolean place(World world, int x, int y, int z, String block) {
        // x >> 4 and z >> 4 turn block coordinates into chunk coordinates. The arithmetic shift
        // floors negative values: x = 17 gives chunk 1 and x = -1 gives chunk -1.
        if (!PaperWorld.scheduler().isOwnedByCurrentThread(world, x >> 4, z >> 4)) {
            return false;
        }
        return CraftEngineBlocks.place(new Location(world, x, y, z), Key.of("mekanized", block), false);
    }
}
