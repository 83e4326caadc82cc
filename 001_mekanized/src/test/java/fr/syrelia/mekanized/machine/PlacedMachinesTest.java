package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.capability.Capabilities;
import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.key.Key;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Machines a player places run on the server's ticks (jobs 10, 12 and 15). */
class PlacedMachinesTest {

    /** Job 10: an enrichment chamber given an osmium ore and 20 kJ makes 2 osmium dust for 50 J a tick. */
    @Test
    void anEnrichmentChamberEnrichesOre(@TempDir final Path folder) throws IOException {
        final StandInServer server = StandInServer.start(folder, Path.of("target/classes"));
        try {
            final Player player = server.join("Steve");
            final MachineInstance chamber = place(server, player, "enrichment_chamber", 0, 64, 3);
            feed(chamber, Energy.type().variant(), 20_000);
            feed(chamber, PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("osmium_ore"))).variant(), 1);
            server.tick(220);
            assertEquals(2, amount(chamber, "output", MekanizedContent.key("dust_osmium")));
            assertEquals(10_000, amount(chamber, "energy", Energy.KEY));
        } finally {
            server.stop();
        }
    }

    /** Job 12: a creative energy cube powers a chamber through a universal cable. */
    @Test
    void aCablePowersAChamberFromACube(@TempDir final Path folder) throws IOException {
        final StandInServer server = StandInServer.start(folder, Path.of("target/classes"));
        try {
            final Player player = server.join("Steve");
            final MachineInstance chamber = place(server, player, "enrichment_chamber", 0, 64, 3);
            place(server, player, "basic_universal_cable", 0, 64, 4);
            // Placed facing the player (north): its output front touches the cable.
            place(server, player, "creative_energy_cube", 0, 64, 5);
            feed(chamber, PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("osmium_ore"))).variant(), 1);
            server.tick(220);
            assertEquals(2, amount(chamber, "output", MekanizedContent.key("dust_osmium")));
        } finally {
            server.stop();
        }
    }

    /** Job 15: a fuelwood heater whose heat has nowhere to go keeps the burn it bought instead of eating more fuel. */
    @Test
    void aFullFuelwoodHeaterKeepsItsFuel(@TempDir final Path folder) throws IOException {
        final StandInServer server = StandInServer.start(folder, Path.of("target/classes"));
        try {
            final MachineInstance heater = place(server, server.join("Steve"), "fuelwood_heater", 0, 64, 3);
            try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
                heater.context().storage("heat").insert(MachineEngine.get().registries().registry(Registries.RESOURCE_TYPE)
                        .get(MekanizedContent.key("heat")).orElseThrow().variant(), 100_000, transaction);
                transaction.commit();
            }
            feed(heater, PaperItems.toResource(new ItemStack(Material.COAL, 2)).variant(), 2);
            server.tick(60);
            assertEquals(1, amount(heater, "fuel", Key.key("minecraft:coal")));
            assertEquals(1600L, heater.context().get(EnergyBehaviors.BURN));
        } finally {
            server.stop();
        }
    }

    private static MachineInstance place(final StandInServer server, final Player player, final String block,
                                         final int x, final int y, final int z) {
        player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key(block)));
        server.place(player, x, y, z, BlockFace.UP);
        return MachineEngine.get().machineAt(WorldPosition.of(server.world().getKey(), x, y, z)).orElse(null);
    }

    /** Inserts through the machine's top face, as the debug commands do. */
    private static void feed(final MachineInstance machine, final ResourceVariant variant, final long amount) {
        try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
            assertEquals(amount, machine.capability(Capabilities.RESOURCE_HANDLER, Direction.UP).orElseThrow()
                    .insert(variant, amount, transaction));
            transaction.commit();
        }
    }

    private static long amount(final MachineInstance machine, final String storage, final Key resource) {
        long amount = 0;
        for (final StorageView view : machine.inspect().storages().get(storage)) {
            final ItemData item = view.isEmpty() ? null : view.variant().components().get(Items.DATA);
            if (!view.isEmpty() && resource.equals(item == null ? view.variant().type().key() : item.item())) {
                amount += view.amount();
            }
        }
        return amount;
    }
}
