package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.MekanizedPlayers;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 21: radioactive waste kept in a barrel, and a released source exposing the player standing on it. */
class PaperRadiationTest {

    @Test
    void aBarrelDecaysWasteAndASourceDosesThePlayerOnIt(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance barrel = TestServers.place(server, player, "radioactive_waste_barrel", 0, 64, 3);
            assertEquals(1_000, TestServers.feed(barrel, MachineEngine.get().registries()
                    .registry(Registries.RESOURCE_TYPE).get(MekanizedContent.key("nuclear_waste")).orElseThrow().variant(), 1_000));
            player.setOp(true);
            server.dispatch(player, "mekanized radiation 3600");
            server.tick(20);
            // One second: the barrel decays 1 mB; the source decays to 99.5 %, 3,582 Sv/h, and being within a block
            // of the player's head doses them its whole level / 3600.
            assertEquals(999, TestServers.amount(barrel, "waste", MekanizedContent.key("nuclear_waste")));
            assertEquals(0.995, MekanizedPlayers.of(player).orElseThrow().get(MekanizedPlayers.RADIATION_DOSE), 1e-6);
        } finally {
            server.stop();
        }
    }

    /** Exposure: the level read a block up, only fitted shielding counts, the helmet's readings, a lethal dose. */
    @Test
    void exposureShieldingReadingsAndALethalDose(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final StandInPlayer player = server.join("Steve");
            // The helmet's shielding needs its unit, not installed: only the boots' 0.15 counts.
            final ItemStack helmet = PaperItems.itemOf(MekanizedContent.key("mekasuit_helmet"));
            ItemData.setStrings(helmet, ItemData.Field.MODULES, List.of("geiger_unit", "dosimeter_unit"));
            player.getInventory().setHelmet(helmet);
            player.getInventory().setBoots(PaperItems.itemOf(MekanizedContent.key("hazmat_boots")));
            server.dispatch(server.console(), "mekanized radiation 3600");
            // Feet two blocks under the source block (0 64 0): the level is read at y 63, 1.5 from its centre.
            player.teleportAsync(new Location(server.world(), 0.5, 62, 0.5));
            server.tick(20);
            final double level = 3600 * 0.995 / 2.25;
            assertEquals(level * 0.85 / 3600, dose(player), 1e-6);
            // Far above ten times the background, the helmet shows both readings.
            assertEquals(List.of("Radiation 1592.00 Sv/h - Dose 375.89 mSv"), player.actionBars());

            // A lethal dose weakens, hurts 4 a second (plus chance) until death, and death resets it.
            server.dispatch(server.console(), "mekanized radiation dose Steve set 100");
            server.tick(20);
            assertNotNull(player.getPotionEffect(PotionEffectType.WEAKNESS));
            assertFalse(player.isDead());
            server.tick(100);
            assertTrue(player.isDead());
            assertEquals(0.0, dose(player));
        } finally {
            server.stop();
        }
    }

    private static double dose(final Player player) {
        return MekanizedPlayers.of(player).orElseThrow().get(MekanizedPlayers.RADIATION_DOSE);
    }
}
