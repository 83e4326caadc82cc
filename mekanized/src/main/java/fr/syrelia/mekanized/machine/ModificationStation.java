/*
 * Runs a machine with a one-item gear slot and a module slot, both filtered through the pluggable
 * StationItems lookup; a powered tick installs modules, and clicks on the installed-module list
 * toggle or remove them. Each tick re-reads both slots and asks blocked for a reason to stop. It
 * then pays ENERGY_PER_TICK and counts WORKED up to TICKS before swapping the gear for its
 * upgraded variant and consuming one module. Clicks use the same lookup, keep a pending removal in
 * CONFIRM, and swap the gear through replace. Every entry point copies items into a local once, so
 * a concurrent setItems cannot change it mid-call.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineAction;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.jetbrains.annotations.Nullable;

/**
 * The Modification Station: install and remove modules on one piece of gear.
 *
 * <p>It has a gear slot (one piece) and a module slot. Removing a module returns the module
 * item(s); a removal that loses stored energy asks for confirmation first (a second click
 * within a few seconds). The module-item and gear-rule lookups are pluggable: without them
 * nothing is accepted and the station does not work.
 */
public final class ModificationStation {

    /** The action id (clicks on the installed modules). */
    public static final String ACTION = "module";
    /** The list id (the installed modules). */
    public static final String LIST = "modules";

    /**
     * Paid ticks per install; clamped to at least 1, so the progress division in tick never
     * divides by zero.
     */
    public static final ConfigKey<Long> TICKS = ConfigKey.whole("ticks", 40L, 1L, 72_000L).clamped();
    public static final ConfigKey<Long> ENERGY_PER_TICK = ConfigKey.whole(
        "energy-per-tick", 400L, 0L, 1_000_000_000_000L).clamped();
    /**
     * Confirmation window in seconds; click converts it to game ticks by multiplying by 20.
     */
    public static final ConfigKey<Long> CONFIRM_SECONDS = ConfigKey.whole("confirm-seconds", 5L, 1L, 3_600L).clamped();

    static final long ENERGY = 40_000L;

    public static final MachineDataKey<String> STATUS = DataKeys.STATUS;
    public static final MachineDataKey<Long> PROGRESS = DataKeys.number("progress", 0L);
    /**
     * Counts paid ticks toward the current install; stop and every finished attempt put it back to
     * 0.
     */
    static final MachineDataKey<Long> WORKED = DataKeys.number("worked", 0L);
    /**
     * Pending removal stored as "name:levels@gameTime", or empty when none is pending.
     */
    static final MachineDataKey<String> CONFIRM = DataKeys.string("confirm", "");

    /**
     * Volatile so a lookup set from another thread is seen; while null, both slot filters refuse
     * everything and tick stops with "Not available".
     */
    @Nullable private static volatile StationItems items;

    private ModificationStation() { }

    /** Install the module and gear lookups (null removes them). */
    public static void setItems(@Nullable StationItems value) { items = value; }

    static void register(RegistrationContext context) {
        context.machineTypes().register(BasicMachines.base("modification_station", ENERGY)
            .storage(StorageDefinition.slots("gear", 1, 1L)
                .filter((variant, tags) -> {
                    StationItems now = items;
                    // Gear is accepted only when the lookup gives it a module list, so gear that
                    // takes no modules never enters the slot.
                    return now != null && now.modules(variant) != null;
                }))
            .storage(StorageDefinition.slots("module", 1, 64L)
                .filter((variant, tags) -> {
                    StationItems now = items;
                    // The module slot holds up to 64, so a stack can wait for repeated installs of
                    // the same module.
                    return now != null && now.module(variant) != null;
                }))
            .data(STATUS).data(PROGRESS).data(WORKED).data(CONFIRM)
            .action(ACTION, ModificationStation::click)
            .list(LIST, ModificationStation::rows)
            .behavior(MachineParts.powered(type -> ModificationStation::tick))
            .build());
    }

    private static void tick(MachineContext context) {
        StationItems current = items;
        ResourceVariant gear = only(context.storage("gear"));
        ResourceVariant module = only(context.storage("module"));
        // The fixed reason keeps blocked from being called with a null lookup.
        String why = current == null ? "Not available" : blocked(current, gear, module);
        if (why != null) {
            // stop clears WORKED, so removing the gear or module mid-install throws away the
            // progress.
            stop(context, why);
            context.waitForInput();
            return;
        }

        // blocked returned null, so the module lookup is non-null here.
        String name = current.module(module).name();
        long ticks = context.options().get(TICKS);
        boolean paid;
        // Payment runs in its own transaction that is committed only when paid, so a failed
        // payment leaves the energy untouched.
        try (Transaction transaction = context.transactions().openOuter()) {
            paid = MachineParts.pay(context.storage("energy"), context.options().get(ENERGY_PER_TICK), transaction);
            if (paid) {
                transaction.commit();
            }
        }
        if (!paid) {
            context.setActive(false);
            context.set(STATUS, "Needs energy");
            // WORKED is kept, so progress resumes once energy arrives; the station retries after
            // 20 ticks.
            context.wakeIn(20L);
            return;
        }

        // Counts only paid ticks; with TICKS 40, worked 20 gives PROGRESS 20 * 100 / 40 = 50.
        long worked = context.<Long>get(WORKED) + 1;
        context.setActive(true);
        context.set(STATUS, "Installing " + name.replace('_', ' '));
        // With TICKS 40, ticks 1 to 39 only pay and count, and the 40th tick installs.
        if (worked < ticks) {
            context.set(WORKED, worked);
            context.set(PROGRESS, worked * 100 / ticks);
            return;
        }

        // When install returns null, nothing moves, but the counters below still reset, so that
        // cycle's energy is spent.
        ResourceVariant installed = current.install(gear, name);
        if (installed != null) {
            try (Transaction transaction = context.transactions().openOuter()) {
                ResourceHandler gearSlot = context.storage("gear");
                // All three moves share one transaction that is committed only if each moves
                // exactly one item; otherwise closing it undoes them all.
                if (gearSlot.extract(gear, 1, transaction) == 1
                        && gearSlot.insert(installed, 1, transaction) == 1
                        && context.storage("module").extract(module, 1, transaction) == 1) {
                    transaction.commit();
                }
            }
        }
        // Reset even when the swap failed, so the next tick starts a fresh cycle.
        context.set(WORKED, 0L);
        context.set(PROGRESS, 0L);
    }

    /** Why the station cannot work, or null when it can. */
    @Nullable
    static String blocked(StationItems items, @Nullable ResourceVariant gear, @Nullable ResourceVariant module) {
        // The checks run in this order, so the first missing piece decides the message shown.
        if (gear == null) {
            return "Put a MekaSuit piece or Meka-Tool in";
        }
        List<GearRules.Installed> modules = items.modules(gear);
        if (modules == null) {
            return "This gear takes no modules";
        }
        if (module == null) {
            return "Put a module in to install it";
        }
        StationItems.ModuleItem options = items.module(module);
        if (options == null) {
            return "That is not a module";
        }
        ItemData data = gear.components().get(Items.DATA);
        // The gear must carry item data whose item is in the module's fits set; gear without that
        // data is refused.
        if (data == null || !options.fits().contains(data.item())) {
            return "This module does not fit this gear";
        }
        // With maxLevel 3 and 3 levels installed, installation is blocked.
        if (GearRules.installedLevel(modules, options.name()) >= options.maxLevel()) {
            return "At its max level (" + options.maxLevel() + ")";
        }
        return null;
    }

    private static void stop(MachineContext context, String status) {
        context.setActive(false);
        context.set(STATUS, status);
        context.set(WORKED, 0L);
        context.set(PROGRESS, 0L);
    }

    @Nullable
    private static ResourceVariant only(ResourceHandler storage) {
        // Returns the variant of the first non-empty view, or null when every view is empty.
        for (StorageView view : storage.views()) {
            if (!view.isEmpty()) {
                return view.variant();
            }
        }
        return null;
    }

    private static List<Map<String, String>> rows(MachineContext context) {
        StationItems current = items;
        ResourceVariant gear = only(context.storage("gear"));
        // An empty list is shown when there is no lookup, no gear, or gear without modules.
        List<GearRules.Installed> modules = current == null || gear == null ? null : current.modules(gear);
        if (modules == null) {
            return List.of();
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (GearRules.Installed module : modules) {
            StationItems.ModuleItem options = current.moduleNamed(module.name());
            Map<String, String> row = new LinkedHashMap<>();
            row.put("name", module.name());
            row.put("level", Integer.toString(module.level()));
            // For a module the lookup does not know, max shows its current level and toggleable is
            // true.
            row.put("max", Integer.toString(options == null ? module.level() : options.maxLevel()));
            row.put("state", module.enabled() ? "on" : "off");
            row.put("toggleable", Boolean.toString(options == null || options.toggleable()));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Right click: switch the module on or off. Left click: remove one level. Shift: remove all
     * levels. A removal that loses stored energy needs a second click to confirm.
     */
    private static MachineAction.Outcome click(MachineContext context, MachineAction.Click click) {
        StationItems current = items;
        ResourceVariant gear = only(context.storage("gear"));
        List<GearRules.Installed> modules = current == null || gear == null ? null : current.modules(gear);
        // An index past the end of the current module list is ignored.
        if (modules == null || click.index() >= modules.size()) {
            return MachineAction.Outcome.nothing();
        }
        if (click.kind() == MachineAction.ClickKind.INSERT) {
            return MachineAction.Outcome.nothing(); // install goes through the module slot, not the list
        }

        GearRules.Installed target = modules.get(click.index());
        // The pending value is read and then cleared before branching, so any other click (a
        // toggle, another module, another level count) cancels a pending confirmation.
        String pending = context.get(CONFIRM);
        context.set(CONFIRM, "");

        if (click.kind() == MachineAction.ClickKind.RIGHT) {
            ResourceVariant toggled = current.toggle(gear, target.name());
            if (toggled == null) {
                return MachineAction.Outcome.refused(Component.text("This module cannot be switched off", NamedTextColor.RED));
            }
            return replace(context, gear, toggled) ? MachineAction.Outcome.ok() : MachineAction.Outcome.nothing();
        }

        // SHIFT removes every installed level; the other non-RIGHT kinds remove one level.
        int levels = click.kind() == MachineAction.ClickKind.SHIFT ? target.level() : 1;
        ResourceVariant item = current.moduleItem(target.name());
        if (item == null) {
            return MachineAction.Outcome.refused(Component.text(
                "No item for " + target.name() + "; it stays in", NamedTextColor.RED));
        }
        long lost = current.energyLost(gear, target.name(), levels);
        // The key binds both the module and the level count, so only the same removal confirms.
        String confirm = target.name() + ":" + levels;
        long seconds = context.options().get(CONFIRM_SECONDS);
        // A removal that loses no energy (lost 0 or less) goes through on the first click.
        if (lost <= 0 || confirmed(pending, confirm, context.gameTime(), seconds * 20)) {
            ResourceVariant after = current.remove(gear, target.name(), levels);
            // removed is measured from the resulting gear. Example: level 3 with 2 left after
            // removal gives 1; when the new gear has no module list, all 3 levels count as
            // removed.
            int removed = target.level() - GearRules.installedLevel(
                current.modules(after) == null ? List.of() : current.modules(after), target.name());
            // The module items are handed out only after the gear swap succeeds.
            if (removed > 0 && replace(context, gear, after)) {
                return MachineAction.Outcome.give(new ResourceStack(item, removed));
            }
            return MachineAction.Outcome.nothing();
        }
        // Records this click, so the same removal within the window removes the module.
        context.set(CONFIRM, confirm + "@" + context.gameTime());
        return MachineAction.Outcome.refused(Component.text(
            "That loses " + String.format(Locale.ROOT, "%,d", lost) + " J of stored energy: "
                + "click again within " + seconds + " s to take it out", NamedTextColor.GOLD));
    }

    /** Whether the pending click is this one, within the confirmation window. */
    static boolean confirmed(String pending, String click, long now, long ticks) {
        // Splits on the last '@' so the text before it is matched whole against the click key.
        // Example: pending "x:1@1000", click "x:1", ticks 100: now 1080 gives true and 1101 gives
        // false. An empty pending string has no '@' and gives false.
        int at = pending.lastIndexOf('@');
        if (at < 0 || !pending.substring(0, at).equals(click)) {
            return false;
        }
        try {
            long then = Long.parseLong(pending.substring(at + 1));
            // A recorded time later than now fails the check.
            return now >= then && now - then <= ticks;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The old gear is taken out and the new gear put in within one transaction. If either move is
     * not exactly one item, it returns false without committing, so closing the transaction undoes
     * any partial move.
     */
    private static boolean replace(MachineContext context, ResourceVariant before, ResourceVariant after) {
        try (Transaction transaction = context.transactions().openOuter()) {
            ResourceHandler slot = context.storage("gear");
            if (slot.extract(before, 1, transaction) != 1 || slot.insert(after, 1, transaction) != 1) {
                return false;
            }
            transaction.commit();
            return true;
        }
    }
}
