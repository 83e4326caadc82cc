/*
 * Defines the nutritional liquifier, which consumes one listed vanilla food item per cycle and
 * adds its nutrition times PASTE_PER_FOOD of nutritional paste to a tank. nutrition maps an item
 * variant to its points through the NUTRITION table, and both the input-slot filter built in
 * register and the cycle in liquifier rely on it. register builds the machine on
 * BasicMachines.base with a food slot, a 10,000 paste tank, two upgrade slots and the liquifier
 * behaviour wrapped by MachineParts.powered. Each cycle pays energy, takes the item and stores
 * paste in one transaction, then sleeps for the cycle length.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** The nutritional liquifier: turns food into nutritional paste. */
public final class Liquifier {
    /** Paste made per nutrition point of a food. */
    public static final long PASTE_PER_FOOD = 50L;

    /**
     * Base cycle length in ticks, clamped to 1..72,000 and then scaled by the process-duration
     * modifier in liquifier().
     */
    public static final ConfigKey<Long> TICKS = ConfigKey.whole("ticks", 100L, 1, 72_000L).clamped();
    /**
     * Base energy per cycle tick, clamped to 0..1,000,000,000,000. The cycle cost is this value,
     * after cost modifiers, times the cycle length.
     */
    public static final ConfigKey<Long> ENERGY_PER_TICK = ConfigKey.whole("energy-per-tick", 200L,
            0, 1_000_000_000_000L).clamped();

    /** Vanilla food items and their nutrition points. */
    public static final Map<String, Integer> NUTRITION = Map.ofEntries(
            Map.entry("apple", 4), Map.entry("baked_potato", 5), Map.entry("beef", 3),
            Map.entry("beetroot", 1), Map.entry("beetroot_soup", 6), Map.entry("bread", 5),
            Map.entry("carrot", 3), Map.entry("chicken", 2), Map.entry("chorus_fruit", 4),
            Map.entry("cod", 2), Map.entry("cooked_beef", 8), Map.entry("cooked_chicken", 6),
            Map.entry("cooked_cod", 5), Map.entry("cooked_mutton", 6),
            Map.entry("cooked_porkchop", 8), Map.entry("cooked_rabbit", 5),
            Map.entry("cooked_salmon", 6), Map.entry("cookie", 2), Map.entry("dried_kelp", 1),
            Map.entry("enchanted_golden_apple", 4), Map.entry("glow_berries", 2),
            Map.entry("golden_apple", 4), Map.entry("golden_carrot", 6),
            Map.entry("honey_bottle", 6), Map.entry("melon_slice", 2),
            Map.entry("mushroom_stew", 6), Map.entry("mutton", 2),
            Map.entry("poisonous_potato", 2), Map.entry("porkchop", 3), Map.entry("potato", 1),
            Map.entry("pufferfish", 1), Map.entry("pumpkin_pie", 8), Map.entry("rabbit", 3),
            Map.entry("rabbit_stew", 10), Map.entry("rotten_flesh", 4), Map.entry("salmon", 2),
            Map.entry("spider_eye", 2), Map.entry("suspicious_stew", 6),
            Map.entry("sweet_berries", 2), Map.entry("tropical_fish", 1));

    /** A variant's nutrition points, {@code 0} for anything but a listed vanilla food item. */
    public static int nutrition(@NotNull ResourceVariant item) {
        // Only item-type variants whose item data lies in the minecraft namespace are looked up by
        // their value, so a non-vanilla item with a vanilla name scores 0. For example,
        // minecraft:bread scores 5.
        ItemData data = item.components().get(Items.DATA);
        return item.type() == Items.ITEM && data != null && data.item().namespace().equals("minecraft")
                ? NUTRITION.getOrDefault(data.item().value(), 0) : 0;
    }

    private Liquifier() {}

    static void register(RegistrationContext context) {
        // Reuses nutrition as the slot filter, so only items worth more than zero points can enter
        // the input slot.
        ResourcePredicate food = (variant, tags) -> nutrition(variant) > 0;
        ResourcePredicate paste = (variant, tags) ->
                variant.type() == MekanizedContent.fluid("nutritional_paste");

        // The two upgrade slots accept what standardUpgrade accepts, and their modifiers feed the
        // duration and cost computed in liquifier().
        context.machineTypes().register(BasicMachines.base("nutritional_liquifier", 40_000)
                .storage(StorageDefinition.slots("input", 1, 64).filter(food))
                .storage(StorageDefinition.tank("paste", 10_000).filter(paste))
                .port(PortDefinition.builder("input", "input").direction(PortDirection.INPUT)
                        .group("items").build())
                .port(PortDefinition.builder("paste", "paste").direction(PortDirection.OUTPUT)
                        .filter(paste).group("fluid").build())
                        .upgradeSlots(2, MekanizedRegistry::standardUpgrade)
                .behavior(MachineParts.powered(liquifier()))
                .build());
    }

    /** Turns one food item into paste per cycle, paying the whole cycle's energy up front. */
    static MachineBehavior.@NotNull Factory liquifier() {
        return type -> context -> {
            ResourceType paste = MekanizedContent.fluid("nutritional_paste");
            // The modified duration is floored at 1, so wakeIn never gets 0. With defaults, 100
            // ticks at 200 energy each cost 20,000 before modifiers.
            long ticks = Math.max(1L, context.modified(StandardModifiers.PROCESS_DURATION,
                    context.options().get(TICKS)));
            long cost = context.modifiedCost(MekanizedContent.ENERGY, context.options().get(ENERGY_PER_TICK)) * ticks;
            // Takes the first non-empty input view as the food source.
            StorageView food =
                    context.storage("input").views().stream().filter(view -> !view.isEmpty()).findFirst().orElse(null);
            // A missing paste fluid type or an empty input idles the machine through waitForInput
            // rather than a timed wake.
            if (paste == null || food == null) {
                context.setActive(false);
                context.waitForInput();
                return;
            }
            // For example, cooked_beef gives 8 × 50 = 400 paste per item, so the 10,000 tank holds
            // 25 such items.
            long made = nutrition(food.variant()) * PASTE_PER_FOOD;
            try (Transaction transaction = context.transactions().openOuter()) {
                // The steps run in order (energy, then one item, then all the paste) and
                // short-circuit on the first failure. The transaction is then left uncommitted.
                boolean done = MachineParts.pay(context.storage("energy"), cost, transaction)
                        && context.storage("input").extract(food.variant(), 1, transaction) == 1
                        && context.storage("paste").insert(paste.variant(), made, transaction) == made;
                if (!done) {
                    context.setActive(false);
                    // A timed retry is used because the blocker may be short energy or a full
                    // paste tank, not missing input.
                    context.wakeIn(20L);
                    return;
                }
                transaction.commit();
            }
            // The whole cycle's energy is already paid, so waking after ticks simply starts the
            // next item.
            context.setActive(true);
            context.wakeIn(ticks);
        };
    }
}
