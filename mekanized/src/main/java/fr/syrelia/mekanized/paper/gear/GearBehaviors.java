package fr.syrelia.mekanized.paper.gear;

import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Reads gear options out of items, and the option records the gear's item behaviours carry.
 */
public final class GearBehaviors {

    private GearBehaviors() {}

    // --- the reads ----------------------------------------------------------------------------------------------

    /**
     * The first behaviour of {@code type} on {@code stack}, or null.
     */
    public static <T> @Nullable T of(
            final @Nullable ItemStack stack, final Class<T> type) {
        // Null and empty stacks return before reaching CraftEngine.
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        // An item without behaviours, or without one of this type, gives null.
        return BukkitAdaptor.adapt(stack).getBehavior()
                .map(behaviour -> behaviour.getFirst(type))
                .orElse(null);
    }

    /**
     * The module definition carried by the {@code mekanized:module_<path>} item, or null when there is no such item.
     */
    @Nullable
    public static ModuleHolderBehavior.Module module(final String path) {
        // The path is prefixed into an id. "excavation_escalation_unit" looks up
        // mekanized:module_excavation_escalation_unit.
        final var item = CraftEngineItems.byId(
                net.momirealms.craftengine.core.util.Key.of("mekanized", "module_" + path));
        return item != null
                ? item.behavior().getFirst(ModuleHolderBehavior.Module.class)
                : null;
    }

    /**
     * A module's energy, read from its definition; 0 when there is no such module.
     */
    public static long moduleEnergy(final String path) {
        // An unknown module costs nothing.
        final ModuleHolderBehavior.Module module = module(path);
        return module != null ? module.energy() : 0;
    }

    /**
     * A module's maximum level, read from its own definition; 1 when there is no such module.
     */
    public static int moduleMaxLevel(final String path) {
        // An unknown module falls back to a single level, never 0.
        final ModuleHolderBehavior.Module module = module(path);
        return module != null ? module.maxLevel() : 1;
    }

    // --- the definitions ----------------------------------------------------------------------------------------

    /**
     * The mining tool's options.
     *
     * @param energyPerBlock    energy used per block broken
     * @param veinLimit         the vein limit
     * @param veinLimitWithUnit the vein limit with the excavation unit installed
     * @param hitEnergy         energy used per hit
     * @param damage            the damage it deals
     * @param amplifiedDamage   the damage it deals while amplified
     * @param chargedSpeed      mining speed while charged
     * @param amplifiedSpeed    mining speed while amplified
     */
    public record MiningTool(long energyPerBlock, int veinLimit, int veinLimitWithUnit, long hitEnergy,
                             double damage, double amplifiedDamage, float chargedSpeed, float amplifiedSpeed) {

        /**
         * amplified-damage defaults to whatever damage resolves to. Setting only damage: 30 makes
         * both 30.
         */
        public static final ItemBehaviorFactory<Holder<MiningTool>> FACTORY =
                (pack, path, id, section) -> new Holder<>(new MiningTool(
                        section.getLong("energy-per-block", 100L),
                        section.getInt("vein-limit", 64),
                        section.getInt("vein-limit-with-unit", 256),
                        section.getLong("hit-energy", 2_000L),
                        section.getDouble("damage", 20.0D),
                        section.getDouble("amplified-damage", section.getDouble("damage", 20.0D)),
                        section.getFloat("charged-speed", 16.0F),
                        section.getFloat("amplified-speed", 32.0F)));
    }

    /**
     * The electric bow's options.
     *
     * @param energyPerShot the energy a shot uses
     */
    public record ElectricBow(long energyPerShot) {

        /**
         * Without energy-per-shot, a shot costs 120.
         */
        public static final ItemBehaviorFactory<Holder<ElectricBow>> FACTORY =
                (pack, path, id, section) -> new Holder<>(new ElectricBow(section.getLong("energy-per-shot", 120L)));
    }

    /**
     * The jetpack: fuel and movement.
     *
     * @param hydrogenPerTick the hydrogen it burns per tick
     * @param thrust          the upward thrust
     * @param maxSpeed        the highest speed thrust reaches
     * @param walkSpeed       the flying player's walking speed
     * @param sprintSpeed     the flying player's sprinting speed
     * @param requiresModule  the module it requires, or null for none
     */
    public record Jetpack(long hydrogenPerTick, double thrust, double maxSpeed, double walkSpeed,
                          double sprintSpeed, @Nullable String requiresModule) {

        /**
         * Without requires-module, this is null and the jetpack needs no module.
         */
        public static final ItemBehaviorFactory<Holder<Jetpack>> FACTORY =
                (pack, path, id, section) -> new Holder<>(new Jetpack(
                        section.getLong("hydrogen-per-tick", 1L),
                        section.getDouble("thrust", 0.15D),
                        section.getDouble("max-speed", 0.5D),
                        section.getDouble("walk-speed", 0.30D),
                        section.getDouble("sprint-speed", 0.45D),
                        section.getString("requires-module", (String) null)));
    }

    /**
     * Oxygen per refill, and the key of the mask item, which defaults to mekanized:scuba_mask.
     */
    public record ScubaTank(long oxygenPerRefill, net.kyori.adventure.key.Key mask) {

        /**
         * The mask string must be a valid Adventure key, or Key.key throws while the item is
         * loaded.
         */
        public static final ItemBehaviorFactory<Holder<ScubaTank>> FACTORY =
                (pack, path, id, section) -> new Holder<>(new ScubaTank(
                        section.getLong("oxygen-per-refill", 20L),
                        net.kyori.adventure.key.Key.key(section.getString("mask", "mekanized:scuba_mask"))));
    }

    /**
     * Energy spent per point of fall damage, 50 by default.
     */
    public record FallAbsorber(long energyPerDamage) {

        public static final ItemBehaviorFactory<Holder<FallAbsorber>> FACTORY =
                (pack, path, id, section) -> new Holder<>(new FallAbsorber(
                        section.getLong("energy-per-damage", 50L)));
    }

    /**
     * The radiation protection a piece gives, clamped to 0..1.
     *
     * @param requiresModule the module it requires, or null for none
     */
    public record RadiationShielding(double protection, @Nullable String requiresModule) {

        /**
         * Out-of-range values are clamped, not refused: 1.5 becomes 1.0 and -0.2 becomes 0.0.
         */
        public static final ItemBehaviorFactory<Holder<RadiationShielding>> FACTORY =
                (pack, path, id, section) -> new Holder<>(new RadiationShielding(
                        Math.clamp(section.getDouble("protection", 0.25D), 0.0D, 1.0D),
                        section.getString("requires-module", (String) null)));
    }

    /**
     * The QIO drive's capacity, at least 1 each.
     *
     * @param items the most items it holds
     * @param kinds the most item kinds it holds
     */
    public record QioDrive(long items, long kinds) {

        /**
         * Zero or negative capacities become 1. For example, items: 0 reads as 1.
         */
        public static final ItemBehaviorFactory<Holder<QioDrive>> FACTORY =
                (pack, path, id, section) -> new Holder<>(new QioDrive(
                        Math.max(1, section.getLong("items", 16_000L)),
                        Math.max(1, section.getLong("kinds", 128L))));
    }

    /**
     * The first holder options of {@code type} on the item with id {@code item}, or null.
     *
     * @param item the full key of the item whose behaviour is being read
     * @param type the options to read
     */
    public static @Nullable <T> T options(
            final net.kyori.adventure.key.Key item, final Class<T> type) {
        // The Adventure key is rebuilt as a CraftEngine key with the same namespace and value.
        final var definition = CraftEngineItems.byId(
                net.momirealms.craftengine.core.util.Key.of(item.namespace(), item.value()));
        if (definition == null) {
            return null;
        }
        // The result goes in a one-slot array because the lambda cannot assign a local.
        // type.cast(null) returns null when nothing matched.
        final Object[] found = {null};
        // The first match wins.
        definition.behavior().let(Holder.class, holder -> {
            // Once a match is found, later holders are skipped, so the first matching one wins.
            if (found[0] == null && type.isInstance(holder.options())) {
                found[0] = holder.options();
            }
        });
        return type.cast(found[0]);
    }

    /**
     * An item behaviour that carries a set of options.
     */
    public static final class Holder<T> extends ItemBehavior {
        /**
         * Holds the parsed options exactly as the factory built them.
         */
        private final T options;
        Holder(final T options) { this.options = options; }
        public T options() { return this.options; }
    }

    /**
     * The first holder options of {@code type} on {@code stack}, or null.
     */
    public static <T> @Nullable T options(
            final @Nullable ItemStack stack, final Class<T> type) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        // Same first-match search as the id-based overload, but read from the stack's own
        // behaviours.
        final Object[] found = {null};
        BukkitAdaptor.adapt(stack).getBehavior()
                .ifPresent(behaviours -> behaviours.let(Holder.class, holder -> {
                    if (found[0] == null && type.isInstance(holder.options())) {
                        found[0] = holder.options();
                    }
                }));
        return type.cast(found[0]);
    }
}
