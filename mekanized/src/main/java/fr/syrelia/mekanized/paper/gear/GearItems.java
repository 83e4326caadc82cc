package fr.syrelia.mekanized.paper.gear;

import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.mekanized.machine.GearRules;
import fr.syrelia.mekanized.paper.ItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.key.Key;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the state of Mekanized gear items: energy, stored chemical and installed modules.
 */
public final class GearItems {

    private GearItems() {}

    // --- identity & energy ---------------------------------------------------------------------------------

    /**
     * The item's id, or null if it is not one of ours.
     */
    public static @Nullable String id(
            final @Nullable ItemStack stack) {
        // Null and empty stacks are never ours.
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        final Key key = PaperItems.idOf(stack);
        // Only the value is returned. "mekanized:jetpack" gives "jetpack", and any other namespace
        // gives null.
        return key.namespace().equals("mekanized") ? key.value() : null;
    }

    /**
     * Energy stored in a piece of gear.
     */
    static long energy(final ItemStack stack) {
        return PaperItemResources.amount(stack,
                Energy.KEY);
    }

    /**
     * Takes energy if it is all present.
     */
    public static boolean useEnergy(final ItemStack stack, final long joules) {
        // All or nothing: a partial draw never happens, and a refusal leaves the stored energy
        // unchanged.
        if (energy(stack) < joules) {
            return false;
        }
        PaperItemResources.add(stack, Energy.KEY, -joules);
        return true;
    }

    // --- the contents ----------------------------------------------------------------------------------------

    /**
     * The first resource the item holds that is not energy, or null.
     */
    static @Nullable Key chemicalType(final ItemStack stack) {
        // The first non-energy resource in behaviour order counts as the item's only chemical.
        for (final var holder : PaperItemResources.behaviors(stack)) {
            if (!holder.resource().equals(Energy.KEY)) {
                return holder.resource();
            }
        }
        return null;
    }

    /**
     * The amount of chemical an item stores.
     */
    static long chemical(final ItemStack stack) {
        final var type = chemicalType(stack);
        // An item without a chemical reads as 0.
        return type == null ? 0 : PaperItemResources.amount(stack, type);
    }

    /**
     * The item's capacity for the chemical it carries.
     */
    static long chemicalCapacity(final ItemStack stack) {
        final var type = chemicalType(stack);
        // An item without a chemical has capacity 0.
        return type == null ? 0 : PaperItemResources.capacity(stack, type);
    }

    /**
     * Takes chemical if enough of it is present.
     */
    static boolean useChemical(final ItemStack stack, final long amount) {
        final var type = chemicalType(stack);
        // All or nothing, as with energy. An item without a chemical always refuses.
        if (type == null || PaperItemResources.amount(stack, type) < amount) {
            return false;
        }
        PaperItemResources.add(stack, type, -amount);
        return true;
    }

    // --- what is installed ----------------------------------------------------------------------------------

    /**
     * The enabled modules among those kept in {@link ItemData.Field#MODULES}.
     */
    public static Set<String> modules(final @Nullable ItemStack stack) {
        // Installed but disabled modules are left out.
        return GearRules.enabled(installed(stack));
    }

    /**
     * What is installed, with each module's level, as the {@link GearRules} grammar reads it.
     */
    public static List<GearRules.Installed> installed(
            final @Nullable ItemStack stack) {
        return GearRules.parse(
                ItemData.getStrings(stack, ItemData.Field.MODULES));
    }

    /**
     * The level a piece carries a module at.
     */
    public static int level(
            final @Nullable ItemStack stack, final String path) {
        return GearRules.level(installed(stack), path);
    }

    /**
     * The write-back counterpart of installed: the list is formatted into MODULES.
     */
    static void setInstalled(
            final ItemStack stack,
            final List<GearRules.Installed> modules) {
        ItemData.setStrings(stack, ItemData.Field.MODULES, GearRules.format(modules));
    }

    // --- the writes -----------------------------------------------------------------------------------------

    /**
     * The item's energy capacity.
     */
    public static long capacity(final ItemStack stack) {
        return PaperItemResources.capacity(stack,
                Energy.KEY);
    }

    /**
     * Adds {@code joules} of energy to the item; 0 without touching it when {@code joules} is not positive. Does not
     * refresh the item.
     */
    static long addEnergy(final ItemStack stack, final long joules) {
        // Zero or negative amounts never reach the item, so add is never used to drain it.
        return joules <= 0 ? 0 : PaperItemResources.add(stack,
                Energy.KEY, joules);
    }

    /**
     * Clears the item's lore and, on a mining tool, sets its tool rules from its charge and excavation level.
     */
    public static void refresh(final ItemStack stack) {
        // Items from other namespaces are never edited.
        if (id(stack) == null) {
            return;
        }
        final GearBehaviors.MiningTool mining = GearBehaviors.options(stack, GearBehaviors.MiningTool.class);
        // Any lore on the item is cleared.
        final boolean oldLore = stack.hasItemMeta() && stack.getItemMeta().hasLore();
        // With no tool and no lore there is nothing to write, so the meta is left alone.
        if (mining == null && !oldLore) {
            return;
        }
        // These are read only for mining tools, outside the meta edit.
        final long energy = mining == null ? 0 : energy(stack);
        final int unit = mining == null ? 0 : level(stack,
                "excavation_escalation_unit");
        stack.editMeta(meta -> {
            if (oldLore) {
                meta.lore(null);
            }
            if (mining == null) {
                return;
            }
            // Charged means at least one block's worth of energy. With energyPerBlock 100, 99
            // joules is uncharged and mines at speed 1.
            final boolean charged = energy >= mining.energyPerBlock();
            // The speed is picked between chargedSpeed and amplifiedSpeed from the unit's level
            // against that module's max level.
            final float speed = !charged ? 1.0F : (float) GearRules.byLevel(
                    mining.chargedSpeed(), mining.amplifiedSpeed(), unit,
                    GearBehaviors.moduleMaxLevel("excavation_escalation_unit"));
            // One rule per mineable tag, at the speed the charge and excavation level grant.
            final var tool = meta.getTool();
            // Old rules are dropped first, so repeated refreshes never stack rules.
            tool.setRules(new ArrayList<>());
            tool.setDefaultMiningSpeed(charged ? 4.0F : 1.0F);
            // Breaking blocks costs the tool no durability.
            tool.setDamagePerBlock(0);
            for (final Tag<Material> tag : List.of(
                    Tag.MINEABLE_PICKAXE,
                    Tag.MINEABLE_AXE,
                    Tag.MINEABLE_SHOVEL,
                    Tag.MINEABLE_HOE)) {
                // The last argument marks the tool correct for drops only while charged, so an
                // uncharged tool is not correct for drops on these tags.
                tool.addRule(tag, speed, charged);
            }
            meta.setTool(tool);
        });
    }
}
