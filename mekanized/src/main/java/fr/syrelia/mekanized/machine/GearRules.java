package fr.syrelia.mekanized.machine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pure upgrade-module bookkeeping: which modules are installed (and at which
 * level), how an installed set maps to an effective module level, and
 * enchantment syncing.
 *
 * Each module is stored as one string: {@code name:level} normally,
 * {@code name:level:off} when stopped. Helpers such as {@link #install} and
 * {@link #toggle} work on the parsed list; {@link #level} answers what to apply.
 */
public final class GearRules {
    private GearRules() {}

    /** One installed module: its name, its level, whether it acts. */
    public record Installed(@NotNull String name, int level, boolean enabled) {
        public Installed {
            // Parsing clamps every level to at least 1, so parsed entries never reach this check;
            // only direct construction can.
            if (level < 1) throw new IllegalArgumentException("level must be at least 1");
        }

        /** Parses {@code name} or {@code name:level} or {@code name:level:off}, else {@code null}. */
        public static @Nullable Installed parse(@Nullable String entry) {
            if (entry == null || entry.isBlank()) return null;
            String[] parts = entry.trim().split(":");
            // An entry starting with ':' has an empty name and is rejected.
            if (parts[0].isEmpty()) return null;
            int level = 1;
            if (parts.length > 1) {
                try {
                    // Levels of zero or below become 1, and text that is not an int, including
                    // numbers too large for one, falls back to 1, so "drill:-3", "drill:x" and
                    // "drill:" all read as level 1.
                    level = Math.max(1, Integer.parseInt(parts[1]));
                } catch (NumberFormatException e) {
                    level = 1;
                }
            }
            // Only a third part of exactly "off" stops the module; "OFF" or anything else leaves
            // it enabled, and parts after the third are ignored.
            return new Installed(parts[0], level, parts.length < 3 || !parts[2].equals("off"));
        }

        /** The entry this module serialises to. */
        public @NotNull String format() {
            return name + ":" + level + (enabled ? "" : ":off");
        }

        Installed withLevel(int level) {
            return new Installed(name, level, enabled);
        }
    }

    /** Parses a module list, dropping malformed entries and keeping one entry per module. */
    public static @NotNull List<Installed> parse(@NotNull List<String> entries) {
        Map<String, Installed> modules = new LinkedHashMap<>();
        for (String entry : entries) {
            Installed module = Installed.parse(entry);
            // The first entry for a name wins and later duplicates are dropped, so each name
            // appears once, in first-seen order.
            if (module != null) modules.putIfAbsent(module.name(), module);
        }
        return List.copyOf(modules.values());
    }

    /** The entry strings for a module list, in order. */
    public static @NotNull List<String> format(@NotNull List<Installed> modules) {
        return modules.stream().map(Installed::format).toList();
    }

    /** The level to apply for {@code name}, {@code 0} when not installed or stopped. */
    public static int level(@NotNull List<Installed> modules, @NotNull String name) {
        for (Installed module : modules) {
            // Only the first entry with this name counts; a list from parse holds one entry per
            // name.
            if (module.name().equals(name)) return module.enabled() ? module.level() : 0;
        }
        return 0;
    }

    /** The real level installed for {@code name}, {@code 0} when not installed, regardless of enabled. */
    public static int installedLevel(@NotNull List<Installed> modules, @NotNull String name) {
        for (Installed module : modules) {
            if (module.name().equals(name)) return module.level();
        }
        return 0;
    }

    /** The enabled module names, in order. */
    public static @NotNull Set<String> enabled(@NotNull List<Installed> modules) {
        Set<String> names = new LinkedHashSet<>();
        for (Installed module : modules) {
            if (module.enabled()) names.add(module.name());
        }
        return names;
    }

    /**
     * Installs one level of {@code name}: adds the module at level 1 when
     * absent, or bumps an installed one up to {@code maxLevel}. Returns the
     * new list, or {@code null} when the module is already at its cap.
     */
    public static @Nullable List<Installed> install(@NotNull List<Installed> modules, @NotNull String name, int maxLevel) {
        // Works on a copy, so the caller's list is never changed, even when null is returned.
        List<Installed> result = new ArrayList<>(modules);
        for (int i = 0; i < result.size(); i++) {
            Installed module = result.get(i);
            if (!module.name().equals(name)) continue;
            // A cap below 1 counts as 1, so an installed module can never rise past level 1 then;
            // an absent module is still added at level 1 whatever the cap.
            if (module.level() >= Math.max(1, maxLevel)) return null;
            result.set(i, module.withLevel(module.level() + 1));
            return List.copyOf(result);
        }
        result.add(new Installed(name, 1, true));
        return List.copyOf(result);
    }

    /**
     * Removes {@code levels} levels of {@code name}, dropping the module once
     * its level runs out. Removing more levels than installed removes the
     * module entirely.
     */
    public static @NotNull List<Installed> remove(@NotNull List<Installed> modules, @NotNull String name, int levels) {
        List<Installed> result = new ArrayList<>();
        for (Installed module : modules) {
            if (!module.name().equals(name)) {
                result.add(module);
            } else if (module.level() > levels) {
                result.add(module.withLevel(module.level() - Math.max(0, levels)));
            }
        }
        return List.copyOf(result);
    }

    /** Starts/stops {@code name} in place, keeping its level. */
    public static @NotNull List<Installed> toggle(@NotNull List<Installed> modules, @NotNull String name) {
        // A name that is not installed leaves the list unchanged; every entry with the name is
        // flipped.
        return modules.stream()
                .map(module -> module.name().equals(name) ? new Installed(module.name(), module.level(), !module.enabled()) : module)
                .toList();
    }

    /**
     * The index a module click acts on: the first fitting item under its cap,
     * else the first fitting item, else {@code -1}.
     */
    public static int pick(@NotNull List<@Nullable Key> candidates, @NotNull ToIntFunction<Integer> levelOf, @NotNull Set<Key> fits, int maxLevel) {
        // Example: cap 3, fitting items at indexes 1 and 4 with levels 3 and 2, gives 4; with
        // levels 3 and 3 it falls back to 1.
        int first = -1;
        for (int i = 0; i < candidates.size(); i++) {
            Key id = candidates.get(i);
            if (id == null || !fits.contains(id)) continue;
            if (levelOf.applyAsInt(i) < Math.max(1, maxLevel)) return i;
            if (first < 0) first = i;
        }
        return first;
    }

    /**
     * {@code capacity} multiplied by {@code factor} {@code level} times,
     * saturating at {@link Long#MAX_VALUE}.
     */
    public static long scaled(long capacity, long factor, int level) {
        long result = capacity;
        // A factor of 1 or less, or a non-positive capacity, returns the capacity unchanged.
        // Example: 1000 with factor 2 at level 3 gives 8000.
        for (int i = 0; i < level && factor > 1 && result > 0; i++) {
            // Checking against MAX_VALUE / factor before multiplying avoids long overflow; once
            // saturated, later rounds stay at MAX_VALUE.
            result = result > Long.MAX_VALUE / factor ? Long.MAX_VALUE : result * factor;
        }
        return result;
    }

    /**
     * The value at {@code level} of {@code maxLevel}, interpolated linearly:
     * {@code base} at level 0, {@code full} at max.
     */
    public static double byLevel(double base, double full, int level, int maxLevel) {
        if (level <= 0) return base;
        int max = Math.max(1, maxLevel);
        // Levels above the cap count as the cap. Example: base 1, full 3, level 2 of 4 gives 1 + 2
        // * 2 / 4 = 2.
        return base + (full - base) * Math.min(level, max) / max;
    }

    /**
     * Energy lost when a charge is squeezed through a buffer: the part of
     * {@code energy} that does not fit in {@code capacity}. Zero when it fits.
     */
    public static long energyLost(long energy, long capacity) {
        return Math.max(0L, energy - capacity);
    }

    /**
     * Enchantment bookkeeping: the level last applied ({@code applied}) and
     * the item's own level beneath it ({@code own}). Stored per enchantment
     * as {@code id|applied|own}.
     */
    public record Enchanted(int applied, int own) {
        /** Parses {@code id|applied|own} entries, dropping malformed ones. */
        public static @NotNull Map<String, Enchanted> parse(@NotNull List<String> entries) {
            Map<String, Enchanted> result = new LinkedHashMap<>();
            for (String entry : entries) {
                // The pipe is escaped because split takes a regex. An id containing '|' yields
                // more than three parts and is dropped, and a later duplicate id overwrites an
                // earlier one.
                String[] parts = entry.split("\\|");
                if (parts.length != 3) continue;
                try {
                    result.put(parts[0], new Enchanted(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                } catch (NumberFormatException ignored) {
                }
            }
            return result;
        }

        /** The entry strings for a record map; parsed back by {@link #parse}. */
        public static @NotNull List<String> format(@NotNull Map<String, Enchanted> records) {
            List<String> entries = new ArrayList<>();
            records.forEach((enchantment, record) ->
                    entries.add(enchantment + "|" + record.applied() + "|" + record.own()));
            return entries;
        }
    }

    /**
     * The result of one sync: {@code levels} is the level each enchantment
     * should have now and {@code recorded} is what to persist; only
     * enchantments still wanted by a module are recorded.
     */
    public record EnchantmentSync(@NotNull Map<String, Integer> levels, @NotNull Map<String, Enchanted> recorded) {}

    /**
     * Recomputes enchantment levels against {@code wanted} (enchantment id →
     * module level). A current level equal to the recorded applied level is
     * read as the recorded own level; any other current level is taken as the
     * item's own. Each enchantment gets the higher of own and wanted, and is
     * recorded only while a module wants it.
     */
    public static @NotNull EnchantmentSync syncEnchantments(@NotNull Map<String, Integer> current, @NotNull Map<String, Enchanted> recorded, @NotNull Map<String, Integer> wanted) {
        // Recorded enchantments that are no longer wanted stay in the set, so they still get reset
        // to the item's own level.
        Set<String> all = new LinkedHashSet<>(recorded.keySet());
        all.addAll(wanted.keySet());
        Map<String, Integer> levels = new LinkedHashMap<>();
        Map<String, Enchanted> records = new LinkedHashMap<>();
        for (String enchantment : all) {
            // An enchantment missing from the item reads as level 0.
            int now = current.getOrDefault(enchantment, 0);
            Enchanted before = recorded.get(enchantment);
            // Example: recorded applied 3, own 1. If the item still shows 3, own is 1; if it shows
            // 5, that 5 was set elsewhere and becomes the new own.
            int own = before != null && now == before.applied() ? before.own() : now;
            int give = wanted.getOrDefault(enchantment, 0);
            int level = Math.max(own, give);
            levels.put(enchantment, level);
            // With no module wanting it, the level falls back to own and the record is dropped, so
            // it stops being tracked after this sync.
            if (give > 0) records.put(enchantment, new Enchanted(level, own));
        }
        return new EnchantmentSync(levels, records);
    }
}
