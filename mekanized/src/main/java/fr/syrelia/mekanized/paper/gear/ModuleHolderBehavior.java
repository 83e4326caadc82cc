/*
 * Item behaviors for modular gear: the holder side enlarges an item's energy capacity according to
 * its installed modules, and the nested Module behavior carries one module's configured settings
 * and installs itself into gear when used while sneaking. Capacity is recalculated from the
 * installed list in GearItems each time modify is called.
 */
package fr.syrelia.mekanized.paper.gear;

import fr.syrelia.machineengine.api.item.ItemCapacityModifier;
import fr.syrelia.machineengine.api.paper.PaperItemBehavior;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.mekanized.machine.GearRules;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.core.item.Item;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;
import net.momirealms.craftengine.core.plugin.config.ConfigSection;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleHolderBehavior extends PaperItemBehavior implements ItemCapacityModifier {
	public static final ItemBehaviorFactory<ModuleHolderBehavior> FACTORY = (pack, path, id, section) -> new ModuleHolderBehavior();

	@Override public long modify(final @NotNull Item item, final @NotNull Key resource, final long capacity) {
		// Only energy capacity changes; any other resource keeps its capacity.
		if (!resource.equals(Energy.KEY)) return capacity;
		long result = capacity;
		for (final GearRules.Installed installed : GearItems.installed((ItemStack) item.platformItem())) {
			final Module module = GearBehaviors.module(installed.name());
			// Each module with a factor above 1 scales the running result by GearRules.scaled at
			// its installed level, so several capacity modules stack in the order the installed
			// list gives; unknown module names are skipped.
			if (module != null && module.capacityFactor() > 1) result = GearRules.scaled(result, module.capacityFactor(), installed.level());
		}
		return result;
	}

	public static final class Module extends PaperItemBehavior {
		public static final ItemBehaviorFactory<Module> FACTORY = (pack, path, id, section) -> new Module(section);
		private final String module;
		private final int maxLevel;
		private final long energy;
		private final boolean energyPerLevel;
		private final int effectAmplifier;
		private final int effectDuration;
		private final int range;
		private final double pullSpeed;
		private final double stepHeight;
		private final List<String> removesEffects;
		private final long capacityFactor;
		private final String enchantment;
		private final int enchantmentLevel;
		private final boolean glider;
		private final Set<Key> fits;
		private Module(final ConfigSection section) {
			this.module = section.getNonEmptyString("module");
			// Values are clamped at load: max level and effect duration at least 1, energy,
			// amplifier, range, pull speed and step height never negative, capacity factor at
			// least 1.
			this.maxLevel = Math.max(1, section.getInt("max-level", 1));
			this.energy = Math.max(0, section.getLong("energy", 0));
			this.energyPerLevel = section.getBoolean("energy-per-level", false);
			this.effectAmplifier = Math.max(0, section.getInt("effect-amplifier", 0));
			this.effectDuration = Math.max(1, section.getInt("effect-duration", 40));
			this.range = Math.max(0, section.getInt("range", 0));
			this.pullSpeed = Math.max(0, section.getDouble("pull-speed", 0.6));
			this.stepHeight = Math.max(0, section.getDouble("step-height", 0.0));
			// Absent removes-effects or fits give empty immutable collections; fits entries become
			// adventure keys.
			this.removesEffects = section.getValue("removes-effects", value -> List.copyOf(value.getAsStringList()), List.of());
			this.capacityFactor = Math.max(1, section.getLong("capacity-factor", 1));
			// Kept as raw text and resolved on each call to enchantment().
			this.enchantment = section.getString("enchantment", (String) null);
			this.enchantmentLevel = Math.max(1, section.getInt("enchantment-level", 1));
			this.glider = section.getBoolean("glider", false);
			this.fits = section.getValue("fits", value -> value.getAsStringList().stream().map(Key::key).collect(Collectors.toUnmodifiableSet()), Set.of());
		}
		public String module() { return this.module; }
		public Set<Key> fits() { return this.fits; }
		public int maxLevel() { return this.maxLevel; }
		/**
		 * Since capacityFactor is at least 1, only modules with a factor of exactly 1 can be
		 * toggled; capacity modules stay on.
		 */
		public boolean toggleable() { return this.capacityFactor <= 1; }
		public long energy() { return this.energy; }
		/**
		 * With energy-per-level the cost grows with level: energy 200 at level 3 costs 600, and
		 * level 0 or below counts as 1.
		 */
		public long energy(final int level) { return this.energyPerLevel ? this.energy * Math.max(1, level) : this.energy; }
		/**
		 * The amplifier scales the same way: effect-amplifier 1 at level 3 gives 3.
		 */
		public int amplifier(final int level) { return this.effectAmplifier * Math.max(1, level); }
		public int effectDuration() { return this.effectDuration; }
		public double pullSpeed() { return this.pullSpeed; }
		public double stepHeight() { return this.stepHeight; }
		public List<String> removesEffects() { return this.removesEffects; }
		public int range() { return this.range; }
		public long capacityFactor() { return this.capacityFactor; }
		public @Nullable Enchantment enchantment() {
			if (this.enchantment == null) return null;
			final NamespacedKey key = NamespacedKey.fromString(this.enchantment);
			// Null when unset, when the text is not a valid namespaced key, or when no enchantment
			// is registered under it.
			return key == null ? null : Registry.ENCHANTMENT.get(key);
		}
		public int enchantmentLevel() { return this.enchantmentLevel; }
		public boolean glider() { return this.glider; }
		@Override protected boolean use(final Use use) {
			// A plain use is left unhandled; sneaking hands this module and the gear keys it fits
			// to GearModules.install.
			if (!use.sneaking()) return false;
			GearModules.install(use.player(), use.item(), this, this.fits);
			return true;
		}
	}
}
