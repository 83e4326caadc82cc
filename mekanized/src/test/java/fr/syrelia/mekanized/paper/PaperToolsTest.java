package fr.syrelia.mekanized.paper;

import static fr.syrelia.mekanized.TestServers.place;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.machineengine.standin.Menus;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;
import fr.syrelia.mekanized.machine.EjectBehavior;
import fr.syrelia.mekanized.multiblock.MultiblockMachines;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

/** Job 24: the configurator, the card and the other tools, used by a player on placed machines. */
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

    /** What the card, the dropper and the formula refuse; a formula's empty cell stays empty. */
    @Test
    void cardDropperAndFormula(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final StandInPlayer player = server.join("Steve");
            place(server, player, "enrichment_chamber", 0, 64, 3);
            place(server, player, "crusher", 2, 64, 3);
            final MachineInstance tank = place(server, player, "basic_fluid_tank", 4, 64, 3);
            final MachineInstance assemblicator = place(server, player, "formulaic_assemblicator", 6, 64, 3);
            server.world().getBlockAt(8, 64, 3).setType(Material.STONE);
            // A blank card pastes nothing; one copied from the chamber refuses the crusher.
            hold(player, "configuration_card", 1);
            use(server, player, "2 s0 2");
            // The dropper takes up to its 16,000 mB, then is full; sneaking on a plain block empties it; an empty
            // machine gives nothing.
            TestServers.put(tank, "fluid", TestServers.resource("fluid/brine"), 20_000);
            hold(player, "gauge_dropper", 1);
            use(server, player, "4 4 8 s8 s4 2");
            // A formula records no empty pattern and sets nothing it cannot decode; an empty cell stays empty
            // (the later items keep their slots), and a pattern is set only into an empty one.
            final ItemStack formula = hold(player, "crafting_formula", 1);
            use(server, player, "s6 6");
            ItemData.setString(formula, ItemData.Field.FORMULA, "%%");
            use(server, player, "6");
            ItemData.setString(formula, ItemData.Field.FORMULA,
                    "," + Base64.getEncoder().encodeToString(new ItemStack(Material.DIRT).serializeAsBytes()));
            use(server, player, "6 6");
            assertEquals(List.of(true, false, true), assemblicator.context().storage("pattern").views().stream()
                    .limit(3).map(view -> view.isEmpty()).toList());
            assertEquals(List.of("Empty: sneak-right-click a machine to copy it", "Configuration copied",
                    "This card holds a enrichment chamber", "Took 16,000 mB", "The dropper is full",
                    "Right-click a machine", "Emptied", "The dropper is empty", "Nothing to take",
                    "The assemblicator has no pattern", "Blank: sneak-right-click an assemblicator to record its pattern",
                    "This formula cannot be read", "Pattern set", "Clear the assemblicator's pattern first"),
                    player.actionBars());
        } finally {
            server.stop();
        }
    }

    /** The tier installer's fit and cost, a rotor's two blades, an unformed structure's member. */
    @Test
    void installersBladesAndUnformedMembers(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final StandInPlayer player = server.join("Steve");
            place(server, player, "crusher", 0, 64, 3);
            place(server, player, "turbine_rotor", 2, 64, 3);
            place(server, player, "turbine_casing", 4, 64, 3);
            // An advanced installer fits only a basic factory; a basic one makes the crusher a factory, used up.
            final ItemStack advanced = hold(player, "advanced_tier_installer", 1);
            use(server, player, "0");
            final ItemStack basic = hold(player, "basic_tier_installer", 2);
            use(server, player, "0");
            assertEquals(List.of(1, 1), List.of(advanced.getAmount(), basic.getAmount()));
            assertEquals(MekanizedContent.key("basic_crushing_factory"), MachineEngine.get()
                    .machineAt(WorldPosition.of(server.world().getKey(), 0, 64, 3)).orElseThrow().inspect().type());
            // A rotor holds two blades: the third stays in hand; an empty-handed sneak-click takes one back.
            final ItemStack blades = hold(player, "turbine_blade", 3);
            use(server, player, "2 2 2");
            assertEquals(1, blades.getAmount());
            // A member of no formed structure says so rather than opening a menu.
            player.getInventory().setItemInMainHand(null);
            use(server, player, "s2 4");
            assertEquals(List.of("This advanced tier installer does not fit this machine", "Upgraded to basic crushing "
                    + "factory", "Rotor blades: 1 / 2", "Rotor blades: 2 / 2", "Rotor blades: 2 / 2", "Rotor blades: 1 / 2",
                    "Not formed: build a closed box (3 to 18 blocks a side), casings on every edge"), player.actionBars());
        } finally {
            server.stop();
        }
    }

    private static ItemStack hold(final Player player, final String item, final int amount) {
        player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key(item)).asQuantity(amount));
        return player.getInventory().getItemInMainHand();
    }

    /** The player uses the held item on blocks at (x, 64, 3), a click a token: "4", or "s4" sneaking. */
    private static void use(final StandInServer server, final Player player, final String clicks) {
        for (final String click : clicks.split(" ")) {
            player.setSneaking(click.startsWith("s"));
            server.place(player, Integer.parseInt(click.replace("s", "")), 64, 3, BlockFace.NORTH);
        }
    }
}
