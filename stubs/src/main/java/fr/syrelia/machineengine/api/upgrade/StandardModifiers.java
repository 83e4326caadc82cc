// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.upgrade;

import fr.syrelia.machineengine.api.resource.ResourceCategory;
import net.kyori.adventure.key.Key;

/** The modifier types the engine itself applies. */
public final class StandardModifiers {

    public static final ModifierType PROCESS_DURATION = ModifierType.nonNegative(Key.key("machineengine", "process_duration"));
    public static final ModifierType PROCESS_COST = ModifierType.nonNegative(Key.key("machineengine", "process_cost"));
    public static final ModifierType PROCESSES_PER_TICK = ModifierType.nonNegative(Key.key("machineengine", "processes_per_tick"));

    private StandardModifiers() {
    }

    /** The per-process cost of one category, e.g. {@code machineengine:process_cost/energy}. */
    public static ModifierType processCost(final ResourceCategory category) {
        return ModifierType.nonNegative(Key.key(category.key().namespace(), "process_cost/" + category.key().value()));
    }
}
