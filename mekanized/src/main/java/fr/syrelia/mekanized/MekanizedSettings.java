package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.config.ConfigFile;
import fr.syrelia.mekanized.machine.ChunkLoadingSettings;
import fr.syrelia.mekanized.machine.DigitalMinerSettings;
import fr.syrelia.mekanized.machine.QioSettings;
import fr.syrelia.mekanized.machine.RadiationSettings;
import fr.syrelia.mekanized.machine.TeleporterSettings;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Loads {@code config.yml} from the data folder by {@link MekanizedConfig#SPEC} (written with its defaults when missing, keys
 * added when absent) and applies it to the {@code *Settings} classes and the menu colors.
 */
public final class MekanizedSettings {

    /** The settings file, in the plugin's data folder. */
    private static final String FILE = "config.yml";

    private MekanizedSettings() {}

    /** Reads the settings and applies them; a file that cannot be read is logged and the defaults stay. */
    public static void load(final Plugin plugin) {
        final Path file = plugin.getDataFolder().toPath().resolve(FILE);
        final ConfigFile config;
        try {
            config = ConfigFile.load(MekanizedConfig.SPEC, file);
        } catch (final IOException e) {
            plugin.getLogger().severe("Could not read " + file + ", the default settings apply: " + e.getMessage());
            return;
        }

        TeleporterSettings.baseCost = config.get(MekanizedConfig.TELEPORT_BASE_COST);
        TeleporterSettings.costPerBlock = config.get(MekanizedConfig.TELEPORT_COST_PER_BLOCK);
        TeleporterSettings.otherWorldCost = config.get(MekanizedConfig.TELEPORT_OTHER_WORLD_COST);
        TeleporterSettings.cooldownMs = Math.round(config.get(MekanizedConfig.TELEPORT_COOLDOWN) * 1000);

        ChunkLoadingSettings.maxRadius = config.get(MekanizedConfig.CHUNK_MAX_RADIUS);

        RadiationSettings.background = config.get(MekanizedConfig.RADIATION_BACKGROUND);
        RadiationSettings.sourceDecayPerSecond = config.get(MekanizedConfig.SOURCE_DECAY);
        RadiationSettings.minSource = config.get(MekanizedConfig.MIN_SOURCE);
        RadiationSettings.doseDecayPerSecond = config.get(MekanizedConfig.DOSE_DECAY);
        RadiationSettings.sicknessDose = config.get(MekanizedConfig.SICKNESS_DOSE);
        RadiationSettings.damageDose = config.get(MekanizedConfig.DAMAGE_DOSE);
        RadiationSettings.lethalDose = config.get(MekanizedConfig.LETHAL_DOSE);

        DigitalMinerSettings.scanPerTick = config.get(MekanizedConfig.MINER_SCAN);
        DigitalMinerSettings.maxRadius = config.get(MekanizedConfig.MINER_MAX_RADIUS);

        QioSettings.arrayKinds = config.get(MekanizedConfig.QIO_ARRAY_KINDS);

        MekanizedContent.colorOverrides = Map.copyOf(config.get(MekanizedConfig.COLORS));
    }
}
