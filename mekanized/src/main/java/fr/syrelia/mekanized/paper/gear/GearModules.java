package fr.syrelia.mekanized.paper.gear;

import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.platform.Nms;
import fr.syrelia.mekanized.machine.GearRules;
import fr.syrelia.mekanized.paper.ItemData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.Nullable;

/**
 * Installing, removing, toggling modules, and syncing their enchantments and effects onto
 * the item — the decisions live in {@link GearRules}; this writes what they decide.
 */
public final class GearModules {

	private GearModules() {
	}

	/**
	 * Installs the held module into a fitting piece of armor worn or the item in the off hand,
	 * using up one module outside creative mode.
	 */
	static void install(Player player, ItemStack module, ModuleHolderBehavior.Module rule, Set<Key> fits) {
		// An empty set means the module fits nothing, so it is refused and not used up.
		if (fits.isEmpty()) {
			player.sendActionBar(Component.text("This module does nothing in Mekanized", NamedTextColor.RED));
			return;
		}
		PlayerInventory inventory = player.getInventory();
		// The order sets the slot priority, and the index that pick returns points into this list.
		List<ItemStack> slots = Arrays.asList(inventory.getHelmet(), inventory.getChestplate(),
				inventory.getLeggings(), inventory.getBoots(), inventory.getItemInOffHand());
		// Empty slots map to a null id, so pick can pass over them.
		List<Key> ids = slots.stream()
				.map(stack -> stack == null || stack.isEmpty() ? null : PaperItems.idOf(stack))
				.toList();
		int choice = GearRules.pick(ids,
				index -> GearRules.installedLevel(
						GearItems.installed(slots.get(index)), rule.module()),
				fits, rule.maxLevel());
		// A negative choice means no worn or held item accepts the module.
		if (choice < 0) {
			// Lists the items the module fits.
			String names = fits.stream()
					.map(key -> key.value().replace('_', ' '))
					.sorted()
					.reduce((a, b) -> a + ", " + b)
					.orElse("");
			player.sendActionBar(Component.text(
					"Wear or hold in the off hand: " + names,
					NamedTextColor.RED));
			return;
		}
		ItemStack gear = slots.get(choice);
		Integer level = install(gear, rule);
		// At the cap nothing is written and no module is used up.
		if (level == null) {
			player.sendActionBar(Component.text("Already at its max level (" + rule.maxLevel() + ")",
					NamedTextColor.RED));
			return;
		}
		if (player.getGameMode() != GameMode.CREATIVE) {
			// Decrementing to zero empties the held stack.
			module.setAmount(module.getAmount() - 1);
		}
		player.sendActionBar(Component.text("Installed: " + rule.module().replace('_', ' ')
				+ (rule.maxLevel() > 1 ? " " + level + "/" + rule.maxLevel() : ""), NamedTextColor.GREEN));
	}

	/** The new installed level, or null when the gear is already at the rule's cap. */
	@Nullable
	public static Integer install(ItemStack gear, ModuleHolderBehavior.Module rule) {
		List<GearRules.Installed> installed = GearItems.installed(gear);
		List<GearRules.Installed> next = GearRules.install(installed, rule.module(), rule.maxLevel());
		if (next == null) {
			return null;
		}
		GearItems.setInstalled(gear, next);
		apply(gear);
		return GearRules.installedLevel(next, rule.module());
	}

	/** Removes up to <code>levels</code> levels of a module. Returns the levels removed. */
	public static int remove(ItemStack gear, String module, int levels) {
		List<GearRules.Installed> installed = GearItems.installed(gear);
		int before = GearRules.installedLevel(installed, module);
		// Nothing is written when the module is absent or no levels are asked for.
		if (before == 0 || levels <= 0) {
			return 0;
		}
		List<GearRules.Installed> next = GearRules.remove(installed, module, levels);
		GearItems.setInstalled(gear, next);
		apply(gear);
		// A capacity that shrank must not keep the charge above what it can hold: the excess is lost.
		long newCapacity = GearItems.capacity(gear);
		if (GearItems.energy(gear) > newCapacity) {
			GearItems.useEnergy(gear, GearRules.energyLost(GearItems.energy(gear), newCapacity));
		}
		// May be less than levels when fewer were installed.
		return before - GearRules.installedLevel(next, module);
	}

	/**
	 * Toggles an installed module on or off, unless its rule declares it not
	 * {@link ModuleHolderBehavior.Module#toggleable()}. Returns whether it was toggled.
	 */
	public static boolean toggle(ItemStack gear, String module) {
		List<GearRules.Installed> installed = GearItems.installed(gear);
		ModuleHolderBehavior.Module rule = GearBehaviors.module(module);
		// A module with no rule is treated as toggleable. One that is not installed never toggles.
		if (GearRules.installedLevel(installed, module) == 0
				|| (rule != null && !rule.toggleable())) {
			return false;
		}
		GearItems.setInstalled(gear, GearRules.toggle(installed, module));
		apply(gear);
		return true;
	}

	/** Re-applies glider state and module enchantments to the item. */
	public static void apply(ItemStack gear) {
		List<GearRules.Installed> installed = GearItems.installed(gear);
		boolean glider = false;
		Map<String, Integer> enchantments = new LinkedHashMap<>();
		for (GearRules.Installed entry : installed) {
			// Modules with no rule are skipped as well.
			ModuleHolderBehavior.Module rule = GearBehaviors.module(entry.name());
			if (rule == null || !entry.enabled()) {
				continue; // a disabled module contributes nothing
			}
			glider |= rule.glider();
			Enchantment enchantment = rule.enchantment();
			if (enchantment != null) {
				// Strongest install wins.
				enchantments.merge(enchantment.getKey().toString(),
						rule.enchantmentLevel() * entry.level(), Math::max);
			}
		}
		// The enchantments the modules added are recorded on the item, so that only those are
		// dropped when the modules no longer want them; other enchantments stay.
		Map<String, GearRules.Enchanted> recorded = GearRules.Enchanted.parse(
				ItemData.getStrings(gear, ItemData.Field.MODULE_ENCHANTMENTS));
		Map<String, Integer> live = new LinkedHashMap<>();
		// Covers both the recorded keys and the wanted keys, so a module enchantment that is no
		// longer wanted can still be removed.
		Set<String> keys = new LinkedHashSet<>(recorded.keySet());
		keys.addAll(enchantments.keySet());
		for (String key : keys) {
			Enchantment enchantment = enchantment(key);
			// A key that no longer resolves reads as level 0.
			live.put(key, enchantment == null ? 0 : gear.getEnchantmentLevel(enchantment));
		}
		GearRules.EnchantmentSync sync = GearRules.syncEnchantments(live, recorded, enchantments);
		// The lambda below needs an effectively final copy.
		boolean gliding = glider;
		gear.editMeta(meta -> {
			Nms.get().setGlider(meta, gliding);
			sync.levels().forEach((namespacedKey, level) -> {
				Enchantment enchantment = enchantment(namespacedKey);
				// Keys that do not resolve to a registered enchantment are left untouched.
				if (enchantment == null) {
					return;
				}
				if (level > 0) {
					meta.addEnchant(enchantment, level, true); // ignore level restrictions
				} else {
					meta.removeEnchant(enchantment);
				}
			});
		});
		// Written after the meta edit, so the record matches what was just applied.
		ItemData.setStrings(gear, ItemData.Field.MODULE_ENCHANTMENTS, GearRules.Enchanted.format(sync.recorded()));
		// Runs last, after all module data and enchantments are written.
		GearItems.refresh(gear);
	}

	@Nullable
	private static Enchantment enchantment(String key) {
		NamespacedKey namespacedKey = NamespacedKey.fromString(key);
		// Malformed keys and unregistered enchantments both give null.
		return namespacedKey == null ? null : Registry.ENCHANTMENT.get(namespacedKey);
	}
}
