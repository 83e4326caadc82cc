/*
 * Tests for Mekanized gear used by a player: a Meka-Tool's vein mining and hit damage, a MekaSuit
 * module installed by a sneak-use, and an electric bow, a shearing module, free runners and a
 * jetpack used through client-side calls. Each test charges an item with PaperItemResources.add,
 * equips it, acts through the server (breakBlock, attack, useItem, shoot, interact, fall, jump)
 * and reads the energy left on the stack, so every cost is checked as a difference. Each server is
 * started in a temporary folder and stopped in a finally block.
 */
package fr.syrelia.mekanized.paper.gear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;
import fr.syrelia.mekanized.machine.GearRules;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.StandInSheep;

/** Gear in a player's hands and on their body (jobs 25 and 26). */
class GearTest {

    /**
     * Job 25: a sneaking player breaking one ore of a vein with a charged Meka-Tool breaks the vein, 100 J a block; its
     * hit deals 20, and 80 with four attack amplification units.
     */
    @Test
    void aMekaToolVeinMines(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            // Three iron ores form an L: (0, 60, 3), (0, 61, 3) and (1, 60, 3). The stone at (1,
            // 61, 3) touches two of them but is not ore, so it must survive the vein break.
            for (final int[] at : List.of(new int[] {0, 60, 3}, new int[] {0, 61, 3}, new int[] {1, 60, 3})) {
                server.world().getBlockAt(at[0], at[1], at[2]).setType(Material.IRON_ORE);
            }
            server.world().getBlockAt(1, 61, 3).setType(Material.STONE);
            final ItemStack tool = PaperItems.itemOf(MekanizedContent.key("meka_tool"));
            PaperItemResources.add(tool, Energy.KEY, 10_000);
            player.getInventory().setItemInMainHand(tool);
            player.setSneaking(true);
            // Breaking the one ore at (0, 60, 3) while sneaking should remove the other two ores
            // as well.
            server.breakBlock(player, 0, 60, 3);
            assertEquals(Material.AIR, server.world().getBlockAt(0, 61, 3).getType());
            assertEquals(Material.AIR, server.world().getBlockAt(1, 60, 3).getType());
            assertEquals(Material.STONE, server.world().getBlockAt(1, 61, 3).getType());
            // Three blocks at 100 J each cost 300 J, so 10,000 falls to 9,700; the block broken by
            // hand is paid for too.
            assertEquals(9_700, PaperItemResources.amount(player.getInventory().getItemInMainHand(), Energy.KEY));
            // The one-element array lets the anonymous listener store the last damage where the
            // test can read it.
            final double[] dealt = new double[1];
            server.getPluginManager().registerEvents(new Listener() {
                // MONITOR priority reads the damage after handlers at every other priority have
                // set it.
                @EventHandler(priority = EventPriority.MONITOR)
                public void onHit(final EntityDamageByEntityEvent event) {
                    dealt[0] = event.getDamage();
                }
            }, server.getPluginManager().getPlugin("Mekanized"));
            final Player target = server.join("Alex");
            server.attack(player, target);
            assertEquals(20, dealt[0]);
            // Installing four attack amplification units raises the same hit from 20 to 80.
            GearItems.setInstalled(tool, List.of(new GearRules.Installed("attack_amplification_unit", 4, true)));
            server.attack(player, target);
            assertEquals(80, dealt[0]);
        } finally {
            server.stop();
        }
    }

    /** Job 26: a module sneak-used onto a worn MekaSuit helmet, then run each second by SuitTicker. */
    @Test
    void aSneakUsedModuleRunsOnTheSuit(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final ItemStack helmet = PaperItems.itemOf(MekanizedContent.key("mekasuit_helmet"));
            // The helmet gets 1,000 J before it is worn, so the module can be paid for once it
            // runs.
            PaperItemResources.add(helmet, Energy.KEY, 1_000);
            player.getInventory().setHelmet(helmet);
            player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key("module_vision_enhancement_unit")));
            player.setSneaking(true);
            // The sneak-use installs the held module on the worn helmet and uses up the held
            // stack, whose amount then reads 0.
            server.useItem(player);
            assertEquals(List.of("vision_enhancement_unit"), List.copyOf(GearItems.modules(player.getInventory().getHelmet())));
            assertEquals(0, player.getInventory().getItemInMainHand().getAmount());
            // Twenty ticks make up the one-second run: it applies night vision and draws 50 J, so
            // 1,000 becomes 950.
            server.tick(20);
            assertNotNull(player.getPotionEffect(PotionEffectType.NIGHT_VISION));
            assertEquals(950, PaperItemResources.amount(player.getInventory().getHelmet(), Energy.KEY));
        } finally {
            server.stop();
        }
    }

    /** Jobs 25 and 26 through the client calls: a bow shot, a shear, a fall and a held jump, each paid from the gear. */
    @Test
    void gearWorksThroughTheClient(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final ItemStack bow = PaperItems.itemOf(MekanizedContent.key("electric_bow"));
            PaperItemResources.add(bow, Energy.KEY, 1_000);
            player.getInventory().setItemInMainHand(bow);
            player.getInventory().setItem(1, new ItemStack(Material.ARROW, 2));
            // The shot leaves both arrows in slot 1 and costs the bow 120 J, so 1,000 becomes 880.
            server.shoot(player);
            assertEquals(2, player.getInventory().getItem(1).getAmount());
            assertEquals(880, PaperItemResources.amount(player.getInventory().getItemInMainHand(), Energy.KEY));
            final ItemStack tool = PaperItems.itemOf(MekanizedContent.key("meka_tool"));
            PaperItemResources.add(tool, Energy.KEY, 1_000);
            // Slot 40 is the off hand, so the tool is held while the shearing unit sits in the
            // main hand for the sneak-use.
            player.getInventory().setItem(40, tool);
            player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key("module_shearing_unit")));
            player.setSneaking(true);
            server.useItem(player);
            player.getInventory().setItemInMainHand(tool);
            server.interact(player, new StandInSheep(player.getLocation()));
            // From install to shear, the tool goes from 1,000 to 500 J.
            assertEquals(500, PaperItemResources.amount(player.getInventory().getItemInMainHand(), Energy.KEY));
            final ItemStack runners = PaperItems.itemOf(MekanizedContent.key("free_runners"));
            PaperItemResources.add(runners, Energy.KEY, 2_000);
            player.getInventory().setBoots(runners);
            // A 25-block fall does not kill the player; the free runners pay 1,100 J, so 2,000
            // becomes 900.
            server.fall(player, 25);
            assertFalse(player.isDead());
            assertEquals(900, PaperItemResources.amount(player.getInventory().getBoots(), Energy.KEY));
            final ItemStack jetpack = PaperItems.itemOf(MekanizedContent.key("jetpack"));
            // The jetpack is filled with 100 of hydrogen rather than energy and worn in slot 38,
            // the chest slot.
            PaperItemResources.add(jetpack, MekanizedContent.key("hydrogen"), 100);
            player.getInventory().setItem(38, jetpack);
            server.jump(player, true);
            server.tick(1);
            // With jump held, one tick is enough for the jetpack to give an upward velocity.
            assertTrue(player.getVelocity().getY() > 0);
        } finally {
            server.stop();
        }
    }
}
