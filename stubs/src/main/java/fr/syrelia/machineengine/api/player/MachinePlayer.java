// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.player;

import java.util.function.UnaryOperator;

/** A player's engine data: unset values read as the key's default. */
public interface MachinePlayer {

    <T> T get(PlayerDataKey<T> key);

    <T> T get(PlayerSetting<T> setting);

    <T> void set(PlayerDataKey<T> key, T value);

    /** Stores and returns the changed value. */
    <T> T update(PlayerDataKey<T> key, UnaryOperator<T> change);

    /** Restores the default. */
    <T> void reset(PlayerDataKey<T> key);
}
