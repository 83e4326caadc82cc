// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.upgrade;

import net.kyori.adventure.key.Key;

import java.util.List;

/** An upgrade (its id is also its item's id), how many fit in a machine, and what each one modifies. */
public record UpgradeType(Key key, int maxCount, List<Modifier> modifiers) {

    public static UpgradeType of(final Key id, final int maxCount, final Modifier... modifiers) {
        return new UpgradeType(id, maxCount, List.of(modifiers));
    }
}
