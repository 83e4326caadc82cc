/*
 * Bridges station logic, which works on ResourceVariant values, to the ItemStack-based gear
 * helpers. Most methods turn the variant into a one-item stack, let GearItems or GearModules read
 * or change it, and convert a changed stack back through back(). A null result signals that the
 * gear, the module or the change is not valid.
 */
package fr.syrelia.mekanized.paper.gear;

import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.GearRules;
import fr.syrelia.mekanized.machine.StationItems;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PaperStationItems implements StationItems {
	public static final PaperStationItems INSTANCE = new PaperStationItems();

	private PaperStationItems() {}

	@Override
	public @Nullable List<GearRules.Installed> modules(final @NotNull ResourceVariant gear) {
		final ItemStack stack = PaperItems.toItemStack(gear, 1);
		// null rather than an empty list means the item cannot hold modules.
		return stack != null && GearBehaviors.of(stack, ModuleHolderBehavior.class) != null ? GearItems.installed(stack) : null;
	}
	@Override public StationItems.@Nullable ModuleItem module(final @NotNull ResourceVariant item) {
		final ItemStack stack = PaperItems.toItemStack(item, 1);
		return options(stack == null ? null : GearBehaviors.of(stack, ModuleHolderBehavior.Module.class));
	}
	@Override public StationItems.@Nullable ModuleItem moduleNamed(final @NotNull String name) { return options(GearBehaviors.module(name)); }
	private static StationItems.@Nullable ModuleItem options(final ModuleHolderBehavior.@Nullable Module module) {
		// Only the name, max level, fitting gear keys and toggleability reach the station.
		return module == null ? null : new StationItems.ModuleItem(module.module(), module.maxLevel(), module.fits(), module.toggleable());
	}
	@Override public @Nullable ResourceVariant moduleItem(final @NotNull String name) {
		// Module items are looked up under the content key module_<name>.
		final ItemStack stack = PaperItems.itemOf(MekanizedContent.key("module_" + name));
		return stack == null ? null : PaperItems.toResource(stack).variant();
	}
	@Override public @Nullable ResourceVariant install(final @NotNull ResourceVariant gear, final @NotNull String module) {
		final ModuleHolderBehavior.Module options = GearBehaviors.module(module);
		final ItemStack stack = PaperItems.toItemStack(gear, 1);
		// null when the module name is unknown, the gear has no stack form, or GearModules.install
		// refuses it.
		return options == null || stack == null || GearModules.install(stack, options) == null ? null : back(gear, stack);
	}
	@Override public @NotNull ResourceVariant remove(final @NotNull ResourceVariant gear, final @NotNull String module, final int levels) {
		final ItemStack stack = PaperItems.toItemStack(gear, 1);
		// Gear that cannot become a stack is returned unchanged rather than null.
		if (stack == null) return gear;
		GearModules.remove(stack, module, levels);
		return back(gear, stack);
	}
	@Override public @Nullable ResourceVariant toggle(final @NotNull ResourceVariant gear, final @NotNull String module) {
		final ItemStack stack = PaperItems.toItemStack(gear, 1);
		return stack != null && GearModules.toggle(stack, module) ? back(gear, stack) : null;
	}
	@Override
	public long energyLost(final @NotNull ResourceVariant gear, final @NotNull String module, final int levels) {
		final ItemStack stack = PaperItems.toItemStack(gear, 1);
		if (stack == null) return 0L;
		final long energy = GearItems.energy(stack);
		// The removal runs on a clone, so this only previews the loss: the energy before removal
		// is compared with the capacity the clone would have afterwards.
		final ItemStack copy = stack.clone();
		GearModules.remove(copy, module, levels);
		return GearRules.energyLost(energy, GearItems.capacity(copy));
	}

	private static ResourceVariant back(final ResourceVariant gear, final ItemStack stack) {
		// The original variant's item data, when present, supplies the item passed to toResource
		// along with the changed stack.
		final ItemData data = gear.components().get(Items.DATA);
		return PaperItems.toResource(stack, data == null ? null : data.item()).variant();
	}
}
