package fr.syrelia.mekanized.paper;

import static fr.syrelia.mekanized.TestServers.place;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.machineengine.standin.Menus;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;
import fr.syrelia.mekanized.machine.EjectBehavior;
import fr.syrelia.mekanized.multiblock.MultiblockMachines;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Job 24: the configurator and the configuration card, used by a player on placed machines. */
class PaperToolsTest {

    @Test
    void configuratorCyclesPortsAndOpensSideMenus(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance port = place(server, player, "fission_reactor_port", 0, 64, 3);
            place(server, player, "enrichment_chamber", 2, 64, 3);
            player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key("configurator")));
            server.place(player, 0, 64, 3, BlockFace.NORTH);
            server.place(player, 0, 64, 3, BlockFace.NORTH);
            assertEquals("output_waste", port.context().get(MultiblockMachines.PORT_MODE));
            server.place(player, 2, 64, 3, BlockFace.NORTH);
            assertEquals("mekanized_side_config_items", Menus.opened(player).menu());
        } finally {
            server.stop();
        }
    }

    @Test
    void aConfigurationCardCopiesSettings(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance from = place(server, player, "enrichment_chamber", 0, 64, 3);
            final MachineInstance to = place(server, player, "enrichment_chamber", 2, 64, 3);
            from.context().set(EjectBehavior.EJECT, true);
            from.context().setPortDirection("output", PortDirection.INPUT_OUTPUT);
            from.context().setPortSides("input", Set.of(RelativeSide.TOP, RelativeSide.BACK));
            player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key("configuration_card")));
            player.setSneaking(true);
            server.place(player, 0, 64, 3, BlockFace.NORTH);
            player.setSneaking(false);
            server.place(player, 2, 64, 3, BlockFace.NORTH);
            assertEquals(true, to.context().get(EjectBehavior.EJECT));
            assertEquals(PortDirection.INPUT_OUTPUT, to.context().portDirection("output"));
            assertEquals(Set.of(RelativeSide.TOP, RelativeSide.BACK), to.context().portSides("input"));
        } finally {
            server.stop();
        }
    }
}
