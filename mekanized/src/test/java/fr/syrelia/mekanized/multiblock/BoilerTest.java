/*
 * Checks that a 4x4x4 boiler built from player placements forms a multiblock anchored at its
 * lowest corner, turns water into steam with heat taken in through its valve, keeps superheated
 * sodium when the heat tank has no room, and unforms once a casing is broken. Each placement
 * clicks the top face of the block at (x, 63 + y, z), so the box fills y 64 to 67 and the stone
 * floor gives its first layer something to click. After one tick the structure is found through
 * the valve, the valve takes water and heat, and 20-tick runs are checked.
 */
package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.capability.Capabilities;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.multiblock.Multiblocks;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Job 22: a boiler built block by block forms, its frame task boils the water its valve takes in, and cools no sodium whose heat has no room. */
class BoilerTest {

    @Test
    void aBuiltBoilerBoilsWaterWithHeat(@TempDir final Path folder) throws IOException {
        final StandInServer server = StandInServer.start(folder, Path.of("target/classes"));
        try {
            final Player player = server.join("Alex");
            // Sneaking, as a player placing blocks against machine blocks does.
            player.setSneaking(true);
            for (int x = 0; x < 4; x++) {
                for (int z = 0; z < 4; z++) {
                    // The stone floor at y 63 under the box's 4x4 footprint.
                    server.world().getBlockAt(x, 63, z).setType(Material.STONE);
                }
            }
            // A 4x4x4 casing box, a valve in its front, superheating elements under pressure dispersers inside.
            for (int y = 0; y < 4; y++) {
                for (int x = 0; x < 4; x++) {
                    for (int z = 0; z < 4; z++) {
                        // Inside only where x, y and z are each 1 or 2: a 2x2x2 core, superheating
                        // elements on its lower layer (y 65) and dispersers above (y 66); (1, 1,
                        // 0) is the valve in the z = 0 wall.
                        final boolean inside = x % 3 != 0 && z % 3 != 0 && y % 3 != 0;
                        final String block = inside ? (y == 1 ? "superheating_element" : "pressure_disperser")
                                : x == 1 && y == 1 && z == 0 ? "boiler_valve" : "boiler_casing";
                        player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key(block)));
                        // Clicking the top face puts the block one above, at y 64 + y.
                        server.place(player, x, 63 + y, z, BlockFace.UP);
                    }
                }
            }
            server.tick(1);
            final WorldPosition valve = at(server, 1, 65, 0);
            // The anchor is a member of the structure that contains the valve, found from the
            // valve's position.
            final MachineInstance anchor = MachineEngine.get().machineAt(Multiblocks.containing(valve).anchor()).orElseThrow();
            assertEquals(at(server, 0, 64, 0), anchor.position());

            // The valve sits in the z = 0 wall, so its north side faces out of the box.
            final ResourceHandler port = MachineEngine.get().machineAt(valve).orElseThrow()
                    .capability(Capabilities.RESOURCE_HANDLER, Direction.NORTH).orElseThrow();
            // Both inserts take effect only when the transaction commits, together.
            try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
                port.insert(Fluids.water().variant(), 10_000, transaction);
                port.insert(MachineEngine.get().registries().registry(Registries.RESOURCE_TYPE)
                        .get(MekanizedContent.key("heat")).orElseThrow().variant(), 500_000, transaction);
                transaction.commit();
            }
            server.tick(20);
            // 500,000 heat at 50 a mB boils all 10,000 mB in one 20-tick run.
            assertEquals(10_000, anchor.inspect().storages().get("steam").stream().mapToLong(StorageView::amount).sum());
            // 10,000 mB boiled over 20 ticks is 500 mB a tick.
            assertEquals("Boiling 500 mB/t", anchor.context().get(ReactorMachines.STATUS));
            // Out of water, with the heat tank full, superheated sodium waits: cooling it would lose its heat.
            TestServers.put(anchor, "heat", TestServers.resource("heat"), Long.MAX_VALUE);
            TestServers.put(anchor, "coolant", TestServers.resource("superheated_sodium"), 100);
            server.tick(20);
            // Still 100 mB: none of the sodium was cooled.
            assertEquals(100, TestServers.amount(anchor, "coolant", MekanizedContent.key("superheated_sodium")));

            // Breaking the top far corner (3, 67, 3) leaves the box open, so no structure contains
            // the valve.
            server.breakBlock(player, 3, 67, 3);
            assertNull(Multiblocks.containing(valve));
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.stop();
        }
    }

    /**
     * A block position in the test server's world.
     */
    private static WorldPosition at(final StandInServer server, final int x, final int y, final int z) {
        return WorldPosition.of(server.world().getKey(), x, y, z);
    }
}
