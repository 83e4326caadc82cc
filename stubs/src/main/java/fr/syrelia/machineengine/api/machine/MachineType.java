// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/** A kind of machine (its id is its block's id): storages, ports, upgrade slots, data, behaviour, actions, lists. */
public final class MachineType {

    private final Key key;
    private final List<StorageDefinition> storages;
    private final List<PortDefinition> ports;
    private final int upgradeSlots;
    private final Predicate<UpgradeType> upgrades;
    private final List<MachineDataKey<?>> data;
    private final MachineBehavior.@Nullable Factory behavior;
    private final Map<String, MachineAction> actions;
    private final Map<String, Function<MachineContext, List<Map<String, String>>>> lists;

    private MachineType(final Builder builder) {
        this.key = builder.key;
        this.storages = List.copyOf(builder.storages);
        this.ports = List.copyOf(builder.ports);
        this.upgradeSlots = builder.upgradeSlots;
        this.upgrades = builder.upgrades;
        this.data = List.copyOf(builder.data);
        this.behavior = builder.behavior;
        this.actions = Map.copyOf(builder.actions);
        this.lists = Map.copyOf(builder.lists);
    }

    public static Builder builder(final Key id) {
        return new Builder(id);
    }

    public Key key() {
        return key;
    }

    public List<StorageDefinition> storages() {
        return storages;
    }

    public Collection<PortDefinition> ports() {
        return ports;
    }

    public boolean accepts(final UpgradeType upgrade) {
        return upgradeSlots > 0 && upgrades.test(upgrade);
    }

    public Collection<MachineDataKey<?>> data() {
        return data;
    }

    /** The behaviour factory, or null for a machine that does nothing on its own. */
    public MachineBehavior.@Nullable Factory behavior() {
        return behavior;
    }

    public Map<String, MachineAction> actions() {
        return actions;
    }

    public Map<String, Function<MachineContext, List<Map<String, String>>>> lists() {
        return lists;
    }

    @Override
    public String toString() {
        return key.asString();
    }

    /** Mutable: each method changes this builder (and returns it). */
    public static final class Builder {
        private final Key key;
        private final List<StorageDefinition> storages = new ArrayList<>();
        private final List<PortDefinition> ports = new ArrayList<>();
        private int upgradeSlots;
        private Predicate<UpgradeType> upgrades = upgrade -> false;
        private final List<MachineDataKey<?>> data = new ArrayList<>();
        private MachineBehavior.@Nullable Factory behavior;
        private final Map<String, MachineAction> actions = new LinkedHashMap<>();
        private final Map<String, Function<MachineContext, List<Map<String, String>>>> lists = new LinkedHashMap<>();

        private Builder(final Key key) {
            this.key = key;
        }

        public Builder storage(final StorageDefinition storage) {
            storages.add(storage);
            return this;
        }

        public Builder port(final PortDefinition port) {
            ports.add(port);
            return this;
        }

        public Builder upgradeSlots(final int count, final Predicate<UpgradeType> accepts) {
            upgradeSlots = count;
            upgrades = accepts;
            return this;
        }

        public Builder data(final MachineDataKey<?> key) {
            data.add(key);
            return this;
        }

        public Builder behavior(final MachineBehavior.Factory factory) {
            behavior = factory;
            return this;
        }

        public Builder action(final String actionId, final MachineAction action) {
            actions.put(actionId, action);
            return this;
        }

        public Builder list(final String listId, final Function<MachineContext, List<Map<String, String>>> rows) {
            lists.put(listId, rows);
            return this;
        }

        public MachineType build() {
            return new MachineType(this);
        }
    }
}
