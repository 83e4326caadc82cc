// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.player;

import net.kyori.adventure.key.Key;

/** A choice a player makes for themself (shown in the engine's settings menu). */
public record PlayerSetting<T>(Key key, T defaultValue) {

    public static PlayerSetting<Boolean> bool(final Key id, final boolean def) {
        return new PlayerSetting<>(id, def);
    }
}
