/*
 * Runs radiation on two kinds of one-second timers. install creates the single instance, reloads
 * saved sources, registers the join listener and starts a global timer that decays Radiation and
 * saves every SAVE_SECONDS runs. Each player gets a timer of their own that calls expose: it reads
 * the level above the player, folds that level and the worn shielding into the stored
 * RADIATION_DOSE, may show a helmet readout, then applies effects by dose. The reader item reuses
 * level, dose and color for one-off readings. saveNow reaches the current instance through the
 * static field.
 */
package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.item.MachineTool;
import fr.syrelia.machineengine.api.paper.PaperItemBehavior;
import fr.syrelia.machineengine.api.player.MachinePlayer;
import fr.syrelia.mekanized.MekanizedPlayers;
import fr.syrelia.mekanized.machine.Radiation;
import fr.syrelia.mekanized.machine.RadiationSettings;
import fr.syrelia.mekanized.machine.SaveLines;
import fr.syrelia.mekanized.paper.gear.GearBehaviors;
import fr.syrelia.mekanized.paper.gear.GearItems;
import fr.syrelia.mekanized.paper.persist.LineStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

/// Radiation on the server: every second each player is exposed to the [radiation level][Radiation]
/// where they stand, and a MekaSuit helmet with a Geiger or dosimeter unit shows the level or
/// the accumulated dose.
///
/// The sources [persist](PaperRadiation#save()) to `radiation.txt`.
public final class PaperRadiation implements Listener {

    /**
     * Counted in runs of the one-second global timer, so 30 means a save on every 30th decay.
     */
    private static final long SAVE_SECONDS = 30;

    private final Plugin plugin;
    private final Path file;
    /**
     * Set by install and read only by saveNow, which does nothing while it is still null.
     */
    @Nullable private static PaperRadiation instance;

    private PaperRadiation(final Plugin plugin) {
        this.plugin = plugin;
        // Both load and save use this one path in the plugin's data folder.
        this.file = plugin.getDataFolder().toPath().resolve("radiation.txt");
    }

    /// Installs radiation: reloads the saved sources, starts the per-second decay (saving
    /// every [SAVE_SECONDS] seconds) and begins exposing every online player.
    public static void install(final Plugin plugin) {
        final PaperRadiation radiation = new PaperRadiation(plugin);
        instance = radiation;
        // Sources are loaded before any timer starts, so the first decay and the first exposure
        // already see them.
        radiation.load();
        Bukkit.getPluginManager().registerEvents(radiation, plugin);
        // A one-element array gives the lambda a counter it can change. After the 30th run
        // seconds[0] is 30, and 30 % 30 == 0 triggers a save; the next saves come at 60, 90 and so
        // on.
        final long[] seconds = {0};
        // A delay of 20 ticks and a period of 20 ticks: the first decay comes one second after
        // install, then one each second.
        PaperWorld.scheduler().runTimer(() -> {
            Radiation.decay();
            if (++seconds[0] % SAVE_SECONDS == 0) radiation.save();
        }, 20, 20);
        // Players already online when install runs get no join event, so their timers are started
        // here.
        for (final Player player : Bukkit.getOnlinePlayers()) radiation.start(player);
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        start(event.getPlayer());
    }

    private void start(final Player player) {
        // Each timer is bound to its player and fires every 20 ticks. The check skips exposure
        // while the player is dead or offline, so no dose builds up then.
        PaperWorld.scheduler().runTimer(player, () -> {
            if (player.isOnline() && !player.isDead()) expose(player);
        }, null, 20, 20);
    }

    private void expose(final Player player) {
        final MachinePlayer data = MekanizedPlayers.of(player).orElse(null);
        // Players without MachinePlayer data get no dose, readout or effects.
        if (data == null) return;
        final Location at = player.getLocation();
        final double level = level(at);
        final double shielding = shielding(player);
        // The value returned by update is used as the current dose for the readout and for every
        // effect below.
        final double dose = data.update(MekanizedPlayers.RADIATION_DOSE,
                old -> Radiation.nextDose(old, level, shielding));
        // a MekaSuit helmet with the HUD enabled shows its Geiger and dosimeter readings in the action bar
        final ItemStack helmet = player.getInventory().getHelmet();
        // The readout needs both the helmet id and the player's RADIATION_HUD flag.
        if ("mekasuit_helmet".equals(GearItems.id(helmet)) && data.get(MekanizedPlayers.RADIATION_HUD)) {
            final Set<String> modules = GearItems.modules(helmet);
            // With only geiger_unit the text is "Radiation <level>/h", with only dosimeter_unit it
            // is "Dose <dose>", and with both they are joined by " - ". With neither the text is
            // empty and nothing is sent.
            final String shown = (modules.contains("geiger_unit") ? "Radiation " + Radiation.format(level, "/h") : "")
                    + (modules.contains("geiger_unit") && modules.contains("dosimeter_unit") ? " - " : "")
                    + (modules.contains("dosimeter_unit") ? "Dose " + Radiation.format(dose, "") : "");
            // only shown above ten times the background level
            if (!shown.isEmpty() && level > RadiationSettings.background * 10)
                player.sendActionBar(Component.text(shown, NamedTextColor.GREEN));
        }
        final ThreadLocalRandom random = ThreadLocalRandom.current();
        // Each effect rolls on its own every second; sickness adds 200 ticks of hunger with a 1 in
        // 10 chance.
        if (Radiation.causesSickness(dose) && random.nextInt(10) == 0)
            player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 200, 0));
        // A damaging dose adds a 1 in 10 nausea roll, 1 damage with a 1 in 5 chance, and 40 ticks
        // of weakness. The weakness is renewed every second and shows no particles or icon.
        if (Radiation.causesDamage(dose)) {
            if (random.nextInt(10) == 0)
                player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 200, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 40, 0, true, false, false));
            if (random.nextInt(5) == 0) player.damage(1);
        }
        // This check is separate from the ones above, so a lethal dose adds 4 damage each second
        // on top of them whenever causesDamage also holds.
        if (Radiation.isLethal(dose)) player.damage(4);
    }

    /// The radiation level at `at`, measured one block up.
    static double level(final Location at) {
        // The world key is passed as a string to build the key that Radiation.levelAt is looked up
        // by.
        return Radiation.levelAt(Key.key(at.getWorld().getKey().asString()), at.getX(), at.getY() + 1, at.getZ());
    }

    /// The dose accumulated so far by `player`.
    static double dose(final Player player) {
        // A player with no MachinePlayer data reads as 0.
        return MekanizedPlayers.of(player).map(data -> data.get(MekanizedPlayers.RADIATION_DOSE)).orElse(0D);
    }

    /// The combined protection of every worn piece that shields `player` from radiation.
    private static double shielding(final Player player) {
        final List<Double> protections = new ArrayList<>();
        for (final ItemStack piece : player.getInventory().getArmorContents()) {
            // Worn pieces without RadiationShielding options add nothing.
            final var shielding = GearBehaviors.options(piece, GearBehaviors.RadiationShielding.class);
            if (shielding == null) continue;
            // A shielding that names a required module counts only while the piece has that module
            // installed.
            if (shielding.requiresModule() != null
                    && !GearItems.modules(piece).contains(shielding.requiresModule())) continue;
            protections.add(shielding.protection());
        }
        // Radiation.shielding combines the gathered protections; the list is simply empty when
        // nothing shields.
        return Radiation.shielding(protections);
    }

    /// Tells whoever right-clicks it the radiation level where they stand or, with mode
    /// `dose`, their own accumulated dose.
    public static final class ReaderBehavior extends PaperItemBehavior implements MachineTool {

        /**
         * The mode is taken from the config: "dose" in any case reads the dose, and any other
         * value, or no value, reads the level where the player stands.
         */
        public static final ItemBehaviorFactory<ReaderBehavior> FACTORY = (pack, path, id, section) ->
                new ReaderBehavior(section.getString("mode", "environment").equalsIgnoreCase("dose"));

        private final boolean dose;

        private ReaderBehavior(final boolean dose) {
            this.dose = dose;
        }

        @Override
        protected boolean use(final Use use) {
            final Player player = use.player();
            if (dose) {
                final double sieverts = PaperRadiation.dose(player);
                player.sendMessage(Component.text("Your radiation dose: ", NamedTextColor.GRAY)
                        .append(Component.text(Radiation.format(sieverts, ""), PaperRadiation.color(sieverts))));
            } else {
                final double level = PaperRadiation.level(player.getLocation());
                player.sendMessage(Component.text("Radiation here: ", NamedTextColor.GRAY)
                        .append(Component.text(Radiation.format(level, "/h"), PaperRadiation.color(level))));
            }
            return true;
        }
    }

    /**
     * One severity scale colours both doses and levels.
     */
    private static NamedTextColor color(final double sieverts) {
        return switch (Radiation.severity(sieverts)) {
            case LOW -> NamedTextColor.GREEN;
            case MEDIUM -> NamedTextColor.YELLOW;
            case HIGH -> NamedTextColor.RED;
        };
    }

    private void load() {
        // Lines are read with SaveLines.RADIATION_FIELDS and each one is passed to
        // SaveLines.readRadiationSource.
        LineStore.load(plugin, file, SaveLines.RADIATION_FIELDS, SaveLines::readRadiationSource);
    }

    /**
     * Synchronized, so the periodic save and saveNow on the same instance never build and write
     * the file at once. Each source gives one line from SaveLines.radiationSource, and the whole
     * text goes to LineStore.write in one call.
     */
    synchronized void save() {
        final StringBuilder text = new StringBuilder();
        Radiation.sources().forEach((at, strength) -> text.append(SaveLines.radiationSource(at, strength)));
        LineStore.write(plugin, file, text);
    }

    public static void saveNow() {
        if (instance != null) instance.save();
    }
}
