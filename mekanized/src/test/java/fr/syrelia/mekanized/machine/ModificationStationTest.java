package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineAction;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 23: the modification station installs a module over paid ticks and asks twice before a costly removal. */
class ModificationStationTest {

    @Test
    void aStationInstallsAnEnergyUnitAndConfirmsItsCostlyRemoval(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance station = TestServers.place(server, player, "modification_station", 0, 64, 3);
            // 40,000 J covers the install's 40 ticks at 400 J, which is 16,000 J, and leaves a
            // margin to check.
            TestServers.feed(station, Energy.type().variant(), 40_000);
            put(station, "gear", PaperItems.itemOf(MekanizedContent.key("meka_tool")));
            put(station, "module", PaperItems.itemOf(MekanizedContent.key("module_energy_unit")));
            server.tick(41);
            // 40 ticks at 400 J; the module leaves its slot for the tool.
            assertEquals(List.of(Map.of("name", "energy_unit", "level", "1", "max", "8", "state", "on",
                    "toggleable", "false")), station.list(ModificationStation.LIST));
            // 40,000 − 40 × 400 = 24,000 J left in the station after the install.
            assertEquals(24_000, TestServers.amount(station, "energy", Energy.KEY));

            // Charged past its base 16 MJ, the tool would lose 4 MJ without the unit's doubled capacity.
            final ItemStack tool = PaperItems.toItemStack(take(station, "gear"), 1);
            // The charge is written onto the item stack itself before the stack goes back into the
            // gear slot.
            PaperItemResources.withAmount(tool, Energy.KEY, 20_000_000);
            put(station, "gear", tool);
            // One click object, on index 0 with no carried stack, is reused so the second click
            // matches the first exactly.
            final MachineAction.Click shift = new MachineAction.Click(player.getUniqueId(), MachineAction.ClickKind.SHIFT, 0, null);
            final MachineAction.Outcome first = station.runAction(ModificationStation.ACTION, shift);
            // The first click only arms the confirmation, so the module is still listed.
            assertFalse(first.done());
            assertEquals(1, station.list(ModificationStation.LIST).size());
            final MachineAction.Outcome second = station.runAction(ModificationStation.ACTION, shift);
            // The matching second click removes the module and hands back a single item.
            assertEquals(1, second.give().getFirst().amount());
            assertEquals(List.of(), station.list(ModificationStation.LIST));
        } finally {
            server.stop();
        }
    }

    /** A costly removal is confirmed only by the same module and levels, within the window, end included. */
    @Test
    void aRemovalIsConfirmedBySameClickWithinTheWindow() {
        // 1,300 − 1,200 = 100 equals the window and is accepted; at 1,301 the gap is 101 and falls
        // outside.
        assertTrue(ModificationStation.confirmed("jetpack_unit:1@1200", "jetpack_unit:1", 1_300, 100));
        assertFalse(ModificationStation.confirmed("jetpack_unit:1@1200", "jetpack_unit:1", 1_301, 100));
        // Another level count or module, a time still to come, nothing pending or an unreadable time: no.
        assertFalse(ModificationStation.confirmed("jetpack_unit:1@1200", "jetpack_unit:2", 1_250, 100));
        // 1,199 comes before the recorded 1,200, a time still to come, so it is refused.
        assertFalse(ModificationStation.confirmed("jetpack_unit:1@1200", "jetpack_unit:1", 1_199, 100));
        assertFalse(ModificationStation.confirmed("", "jetpack_unit:1", 1_250, 100));
        assertFalse(ModificationStation.confirmed("jetpack_unit:1@soon", "jetpack_unit:1", 1_250, 100));
        // The time follows the last '@'.
        assertTrue(ModificationStation.confirmed("a@b:1@1200", "a@b:1", 1_200, 100));
    }

    /** What a player puts in a menu slot. */
    private static void put(final MachineInstance machine, final String storage, final ItemStack stack) {
        // TestServers.put returns the amount inserted, so a slot that refuses the item fails the
        // test here.
        assertEquals(1, TestServers.put(machine, storage, PaperItems.toResource(stack).variant(), 1));
    }

    private static ResourceVariant take(final MachineInstance machine, final String storage) {
        // The variant of the first view is the one extracted, so the storage has to hold an item.
        final StorageView view = machine.context().storage(storage).views().getFirst();
        final ResourceVariant variant = view.variant();
        // The extraction counts once commit runs inside this outer transaction; try-with-resources
        // then closes it.
        try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
            machine.context().storage(storage).extract(variant, 1, transaction);
            transaction.commit();
        }
        // The caller turns this variant into a one-item stack, as done with the tool above.
        return variant;
    }
}
