package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.data.Codecs;
import fr.syrelia.machineengine.api.data.VersionedCodec;
import fr.syrelia.machineengine.api.player.MachinePlayer;
import fr.syrelia.machineengine.api.player.PlayerDataKey;
import fr.syrelia.machineengine.api.player.PlayerSetting;
import fr.syrelia.mekanized.machine.Radiation;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Mekanized's player data keys and settings, registered with MachineEngine's player API.
 * <p>
 * {@link #RADIATION_DOSE} is migrated from the {@code mekanized:radiation_dose} value formerly kept in the player's own
 * persistent data container.
 */
public final class MekanizedPlayers {

    /** {@link fr.syrelia.mekanized.machine.Radiation}'s dose of the player: reset on death. */
    public static final PlayerDataKey<Double> RADIATION_DOSE = PlayerDataKey.persistent(
            MekanizedContent.key("radiation_dose"),
            VersionedCodec.builder(MekanizedContent.key("radiation_dose"), Codecs.DOUBLE).build(),
            0.0
    ).resetOnDeath()
            .migratePdc("mekanized:radiation_dose", PersistentDataType.DOUBLE)
            .display(dose -> Radiation.format(dose, ""));

    /** Whether the player's suit flight is enabled. */
    public static final PlayerDataKey<Boolean> SUIT_FLIGHT = PlayerDataKey.persistent(
            MekanizedContent.key("suit_flight"),
            VersionedCodec.builder(MekanizedContent.key("suit_flight"), Codecs.BOOL).build(),
            false
    );

    /** Whether the player's raised step is on. */
    public static final PlayerDataKey<Boolean> RAISED_STEP = PlayerDataKey.persistent(
            MekanizedContent.key("raised_step"),
            VersionedCodec.builder(MekanizedContent.key("raised_step"), Codecs.BOOL).build(),
            false
    );

    /** When the player last teleported, for the cooldown; kept for the session only. */
    public static final PlayerDataKey<Long> LAST_TELEPORT = PlayerDataKey.session(MekanizedContent.key("last_teleport"), 0L);

    /** Whether the radiation HUD is shown; on by default. */
    public static final PlayerSetting<Boolean> RADIATION_HUD = PlayerSetting.bool(MekanizedContent.key("radiation_hud"), true);

    private MekanizedPlayers() {
    }

    /**
     * Called from MekanizedContent.register, before the heat and chemical types are registered.
     */
    static void register(final RegistrationContext context) {
        // The dose key also migrates the older "mekanized:radiation_dose" value from the player's
        // persistent data container.
        context.playerData().register(RADIATION_DOSE);
        context.playerData().register(SUIT_FLIGHT);
        context.playerData().register(RAISED_STEP);
        // Session-only: after a restart the value is back to its 0 default.
        context.playerData().register(LAST_TELEPORT);
        context.playerSettings().register(RADIATION_HUD);
    }

    /** The MachineEngine view of a player, if there is one (looked up, never created). */
    @NotNull
    public static Optional<MachinePlayer> of(@NotNull final Player player) {
        // Needs MachineEngine to be available. The Optional is empty for a player MachineEngine
        // does not track.
        return MachineEngine.get().players().find(player.getUniqueId());
    }

}
