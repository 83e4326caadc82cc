package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.resource.ResourceVariant;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item-side lookups for gear modules: resolving installed modules and module items,
 * and installing, removing or toggling modules on a stack.
 */
public interface StationItems {
    /** The stack's installed modules, or {@code null}. */
    @Nullable List<GearRules.Installed> modules(@NotNull ResourceVariant variant);

    /** The module item a variant represents, or {@code null}. */
    @Nullable ModuleItem module(@NotNull ResourceVariant variant);

    /** The module item named {@code name}, or {@code null}. */
    @Nullable ModuleItem moduleNamed(@NotNull String name);

    /** The item variant of the module named {@code name}, or {@code null}. */
    @Nullable ResourceVariant moduleItem(@NotNull String name);

    /** The gear with {@code module} installed, or {@code null} when it can't be. */
    @Nullable ResourceVariant install(@NotNull ResourceVariant variant, @NotNull String module);

    /** The gear with {@code module} removed. */
    @NotNull ResourceVariant remove(@NotNull ResourceVariant variant, @NotNull String module, int level);

    /** The gear with {@code module} toggled, or {@code null}. */
    @Nullable ResourceVariant toggle(@NotNull ResourceVariant variant, @NotNull String module);

    /** Energy lost by the gear for {@code module} at {@code level}. */
    long energyLost(@NotNull ResourceVariant variant, @NotNull String module, int level);

    /** What a module item is: its module, its top level, and the gear it fits.
     * @param name module name
     * @param maxLevel top level
     * @param fits gear the item fits
     * @param toggleable whether it can be switched on and off */
    record ModuleItem(@NotNull String name, int maxLevel, @NotNull Set<Key> fits, boolean toggleable) {
    }
}
