// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.upgrade;

import net.kyori.adventure.key.Key;

/** A quantity upgrades modify (duration, cost, capacity...); nonNegative keeps modified values at 0 or more. */
public record ModifierType(Key key, boolean nonNegative) {

    public static ModifierType nonNegative(final Key id) {
        return new ModifierType(id, true);
    }
}
