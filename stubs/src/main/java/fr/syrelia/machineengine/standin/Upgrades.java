// Stand-in for MachineEngine: the built-in `upgrade` action and `upgrades` list (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineAction;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import net.kyori.adventure.text.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Upgrades are items whose id is an upgrade type's. Offering a stack installs as many as still fit; a shift click (or
 * a click with nothing offered) on a row gives that row's upgrades back. One row per upgrade the machine accepts.
 */
final class Upgrades {

    private Upgrades() {
    }

    static List<Map<String, String>> rows(final Machine machine) {
        final List<Map<String, String>> rows = new ArrayList<>();
        for (final UpgradeType upgrade : accepted(machine)) {
            rows.add(Map.of("id", upgrade.key().asString(), "count", String.valueOf(machine.installed(upgrade)),
                    "max", String.valueOf(upgrade.maxCount()), "item", upgrade.key().asString()));
        }
        return rows;
    }

    static MachineAction.Outcome click(final Machine machine, final MachineAction.Click click) {
        final ResourceStack offered = click.offered();
        if (offered == null || click.kind() == MachineAction.ClickKind.SHIFT) {
            final List<UpgradeType> accepted = accepted(machine);
            if (click.index() < 0 || click.index() >= accepted.size()) {
                return MachineAction.Outcome.nothing();
            }
            final UpgradeType upgrade = accepted.get(click.index());
            final int count = machine.installed(upgrade);
            if (count == 0) {
                return MachineAction.Outcome.nothing();
            }
            machine.install(upgrade, 0);
            return MachineAction.Outcome.give(new ResourceStack(Items.variant(upgrade.key()), count));
        }
        final ItemData item = offered.variant().components().get(Items.DATA);
        final UpgradeType upgrade = item == null ? null
                : Engine.registries().upgradeTypes.get(item.item()).orElse(null);
        if (upgrade == null || !machine.type().accepts(upgrade)) {
            return MachineAction.Outcome.refused(Component.text("This machine does not take "
                    + (item == null ? "that" : item.item().asString())));
        }
        final int installed = machine.installed(upgrade);
        final int added = (int) Math.min(offered.amount(), upgrade.maxCount() - installed);
        if (added <= 0) {
            return MachineAction.Outcome.refused(Component.text("No more " + upgrade.key().asString() + " fits"));
        }
        machine.install(upgrade, installed + added);
        return new MachineAction.Outcome(true, added, List.of(), null);
    }

    private static List<UpgradeType> accepted(final Machine machine) {
        final List<UpgradeType> accepted = new ArrayList<>();
        Engine.registries().upgradeTypes.forEach(upgrade -> {
            if (machine.type().accepts(upgrade)) {
                accepted.add(upgrade);
            }
        });
        return accepted;
    }
}
