// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.capability.CapabilityKey;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A placed machine (the engine implements it). */
public interface MachineInstance {

    MachineContext context();

    MachineType type();

    void wake(WakeReason reason);

    WorldPosition position();

    Snapshot inspect();

    boolean isActive();

    <T> Optional<T> capability(CapabilityKey<T> key, Direction side);

    MachineAction.Outcome runAction(String actionId, MachineAction.Click click);

    List<Map<String, String>> list(String listId);

    Collection<InstalledUpgrade> upgrades();

    Direction facing();

    /** The machine's type id and its storages' slot views by storage id. */
    record Snapshot(Key type, Map<String, List<StorageView>> storages) {
    }

    record InstalledUpgrade(UpgradeType type, int count) {
    }
}
