/*
 * Connects the utility machines to Paper. install plugs item lookup and recipe crafting into
 * UtilityBehaviors, registers this class for events, attaches the bin and personal interactions to
 * matching machine types, and starts a repeating charge pulse for each player online then or
 * joining later. Bins take the held item on use and hand items back on attack. Personal machines
 * bind their owner on first use and refuse others' use and breaking unless they hold the bypass
 * permission. Machine reads go through PaperWorld only after checking that the current thread owns
 * the chunk.
 */
package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.paper.MachineInteractions;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.UtilityBehaviors;
import fr.syrelia.mekanized.machine.UtilityMachines;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.momirealms.craftengine.bukkit.api.event.CustomBlockBreakEvent;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Wires the utility features to the server : crafting lookups, personal machines,
 * storage bins, and the charge pad.
 */
public final class PaperUtility implements Listener {

	//Charge Pad
	private static final long CHARGE_EVERY = 10L;

	//Storage bins
	private static final MachineInteractions.Interaction BIN = new MachineInteractions.Interaction() {
		// Sneaking or an empty hand returns false without touching the bin; every other click
		// returns true, whether or not anything was stored.
		public boolean use(MachineInteractions.Click click) {
			ItemStack hand = click.item();
			if (hand.isEmpty() || click.sneaking()) return false;
			MachineInstance machine = click.machine();
			MachineContext context = machine.context();
			ResourceVariant variant = PaperItems.toResource(hand).variant();
			long inserted;
			try (Transaction transaction = context.transactions().openOuter()){
				// Only what the bin accepts leaves the hand: with 64 in hand and room for 10,
				// inserted is 10 and the hand keeps 54. A zero result is shown to the player as a
				// different item or a full bin.
				inserted = context.storage("items").insert(variant, hand.getAmount(), transaction);
				transaction.commit();
			}
			if (inserted > 0) {
				hand.setAmount(hand.getAmount() - (int) inserted);
				machine.wake(WakeReason.RESOURCE_INSERTED);
			} else {
				click.player().sendActionBar(Component.text("The bin holds another item, or is full", NamedTextColor.RED));
			}
			return true;
		}
		public boolean attack(MachineInteractions.Click click) {
			MachineInstance machine = click.machine();
			ResourceHandler items = machine.context().storage("items");
			// Only the first view is read, so the bin is treated as holding a single variant.
			StorageView held = items.views().getFirst();
			if (held.isEmpty()) return false;
			Player player = click.player();
			ItemStack one = PaperItems.toItemStack(held.variant(), 1);
			// Sneaking takes one item; otherwise one full stack capped by what is held, e.g. 200
			// held of an item stacking to 16 gives 16. When the variant cannot become an
			// ItemStack, the stack size falls back to 64.
			long wanted = click.sneaking() ? 1 : Math.min(held.amount(), one == null ? 64 : one.getMaxStackSize());
			ResourceVariant variant = held.variant();
			long taken;
			try (Transaction transaction = machine.context().transactions().openOuter()) {
				taken = items.extract(variant, wanted, transaction);
				transaction.commit();
			}
			// The extracted amount is split into item stacks, and give drops whatever does not fit
			// at the player's location.
			for (ItemStack stack : PaperItems.toItemStacks(new ResourceStack(variant, taken))) {
				PaperWorld.give(player, stack);
			}
			machine.wake(WakeReason.RESOURCE_EXTRACTED);
			// The view is read after the commit, and the count is clamped at zero for display.
			player.sendActionBar(Component.text(String.format(Locale.ROOT, "%,d left", Math.max(0, held.amount())), NamedTextColor.GRAY));
			return true;
		}
	};
	//Personal machines
	private static final MachineInteractions.Interaction PERSONAL = new MachineInteractions.Interaction() {
		public boolean use(MachineInteractions.Click click) {
			Player player = click.player();
			MachineContext context = click.machine().context();
			String owner = context.get(UtilityMachines.OWNER);
			String self = player.getUniqueId().toString();
			// An empty owner means unclaimed, so the first user claims it.
			if (owner.isEmpty()) {
				context.set(UtilityMachines.OWNER, self);
				player.sendActionBar(Component.text("This is now your personal storage", NamedTextColor.GREEN));
			} else if (!owner.equals(self) && !player.hasPermission("mekanized.personal.bypass")) {
				player.sendActionBar(Component.text("This belongs to someone else", NamedTextColor.RED));
				return true;
			}
			// The owner, a bypass holder or a fresh claim get false; only a refused player gets
			// true.
			return false;
		}
	};
	/**
	 * Caches craft results per grid copy. Optional.empty records grids with no recipe so they are
	 * not looked up again, and the concurrent map lets callers share the cache.
	 */
	private static final Map<List<ResourceVariant>, Optional<ResourceStack>> CRAFTED = new ConcurrentHashMap<>();

	private PaperUtility() {

	}

	/**
	 * Install the crafting hooks, the machine interactions and the charge pad.
	 *
	 * @param plugin owning plugin
	 */
	public static void install(Plugin plugin) {
		//item lookups and crafting from real Bukkit recipes
		UtilityBehaviors.setItemFactory(id -> {
			ItemStack stack = PaperItems.itemOf(id);
			// An id with no item gives a null variant.
			return stack == null ? null : PaperItems.toResource(stack, id).variant();
		});
		UtilityBehaviors.setCrafting(PaperUtility::craft);
		//storage bins and personal storage
		PaperUtility listener = new PaperUtility();
		Bukkit.getPluginManager().registerEvents(listener, plugin);
		// A type that is both a bin and personal gets both interactions registered.
		for (Key type : MachineEngine.get().registries().registry(Registries.MACHINE_TYPE).keys()) {
			if (UtilityMachines.isBin(type)) {
				MachineInteractions.register(type, BIN);
			}
			if (UtilityMachines.isPersonal(type)) {
				MachineInteractions.register(type, PERSONAL);
			}
		}
		//charge pad
		for (Player player : Bukkit.getOnlinePlayers()) {
			// Players already online at install never fire a join event, so their pulse starts
			// here.
			listener.startCharging(player);
		}
	}

	/**
	 * The result of the real Bukkit recipe for {@code grid} of a 3x3 crafting table, or {@code null}.
	 * Results are cached per grid.
	 *
	 * @param world current world's Key
	 * @param grid grid
	 * @return the same result as crafting.
	 */
	@Nullable
	private static ResourceStack craft(Key world, List<@Nullable ResourceVariant> grid) {
		// The whole cache is dropped once it passes 1024 entries, bounding memory at the cost of
		// recomputing.
		if (CRAFTED.size() > 1024) CRAFTED.clear();
		// The grid is copied into an ArrayList, which allows null cells, so later changes to the
		// caller's list cannot alter a stored key.
		List<ResourceVariant> key = Collections.unmodifiableList(new ArrayList<>(grid));
		return CRAFTED.computeIfAbsent(key, cells -> {
			ItemStack[] matrix = new ItemStack[9];
			// Cells past nine are ignored; a shorter grid leaves its trailing matrix slots null.
			for (int i = 0; i < 9 && i < cells.size(); i++) {
				ResourceVariant cell = cells.get(i);
				matrix[i] = cell == null ? ItemStack.empty() : PaperItems.toItemStack(cell, 1);
				// A variant that cannot become an ItemStack counts as an empty cell.
				if (matrix[i] == null) matrix[i] = ItemStack.empty();
			}
			World at = PaperWorld.world(world);
			// An unloaded world yields an empty result, which is cached under the grid like any
			// other.
			if (at == null) return Optional.empty();
			Recipe recipe = Bukkit.getCraftingRecipe(matrix, at);
			if (recipe == null || recipe.getResult().isEmpty()) return Optional.empty();
			return Optional.of(PaperItems.toResource(recipe.getResult()));
		}).orElse(null);
	}

	//Breaking a personal machine is an owner-only operation too
	@EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
	public void onBreak(CustomBlockBreakEvent event) {
		String owner = personalOwner(event.bukkitBlock());
		// Non-personal machines and unclaimed personal ones may be broken by anyone.
		if (owner == null || owner.isEmpty()) return;
		Player player = event.getPlayer();
		if (owner.equals(player.getUniqueId().toString()) || player.hasPermission("mekanized.personal.bypass")) return;
		event.setCancelled(true);
		player.sendActionBar(Component.text("This belongs to someone else", NamedTextColor.RED));
	}

	/**
	 * The owner of a personal machine at {@code block}, or {@code null} when it is not one.
	 *
	 * @param block custom block
	 * @return the owner of a personal, or null when not.
	 */
	@Nullable
	private static String personalOwner(Block block) {
		WorldPosition position = PaperWorld.position(block);
		// When the current thread does not own the chunk, null is returned and the break is not
		// blocked.
		if (!PaperWorld.isOwnedByCurrentThread(position)) return null;
		MachineInstance machine = PaperWorld.machine(position);
		if (machine == null || !UtilityMachines.isPersonal(machine.inspect().type())) return null;
		return machine.context().get(UtilityMachines.OWNER);
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		startCharging(event.getPlayer());
	}

	private void startCharging(Player player) {
		// The first pulse runs after CHARGE_EVERY ticks and the pulse then repeats every
		// CHARGE_EVERY ticks, tied to the player.
		PaperWorld.scheduler().runTimer(player, () -> charge(player), null, CHARGE_EVERY, CHARGE_EVERY);
	}

	/**
	 * One pulse : charge the player's items from the pad under their feet.
	 *
	 * @param player player
	 */
	private static void charge(Player player) {
		// The pulse does nothing once the player is offline.
		if (!player.isOnline()) return;
		//the pad is either the block the player stands in or the one below
		Block feet = player.getLocation().getBlock();
		MachineInstance pad = null;
		// The block the player stands in is checked before the one below, and the first chargepad
		// found is used.
		for (Block block : new Block[]{feet, feet.getRelative(BlockFace.DOWN)}) {
			WorldPosition position = PaperWorld.position(block);
			if (!PaperWorld.isOwnedByCurrentThread(position)) continue;
			MachineInstance machine = PaperWorld.machine(position);
			if (machine != null && machine.inspect().type().equals(MekanizedContent.key("chargepad"))) {
				pad = machine;
				break;
			}
		}
		if (pad == null) return;
		MachineContext context = pad.context();
		// The per-tick rate is scaled to the pulse length: 500 per tick gives a budget of 5000 per
		// pulse.
		long budget = context.options().get(UtilityMachines.CHARGE_PER_TICK) * CHARGE_EVERY;
		PlayerInventory inventory = player.getInventory();
		boolean charged = false;
		for (int slot = 0; slot < inventory.getSize() && budget > 0; slot++) {
			ItemStack stack = inventory.getItem(slot);
			// Only single items are charged, since one stored amount belongs to the whole stack.
			if (stack == null || stack.isEmpty() || stack.getAmount() != 1) continue;
			long capacity = PaperItemResources.capacity(stack, Energy.KEY);
			if (capacity <= 0) continue;
			long stored = PaperItemResources.amount(stack, Energy.KEY);
			// With capacity 10000, 8000 stored and a budget of 5000, only 2000 is requested.
			long wanted = Math.min(budget, capacity - stored);
			if (wanted <= 0) continue;
			long taken;
			try (Transaction transaction = context.transactions().openOuter()) {
				taken = context.storage("energy").extract(MekanizedContent.ENERGY.variant(), wanted, transaction);
				transaction.commit();
			}
			// A pad with no energy left ends the pulse for the remaining slots.
			if (taken <= 0) break;
			// The item's stored energy becomes stored plus taken, and the budget shrinks by that
			// amount.
			PaperItemResources.withAmount(stack, Energy.KEY, stored + taken);
			budget -= taken;
			charged = true;
		}
		// The pad is woken only when some energy was actually taken.
		if (charged) {
			pad.wake(WakeReason.RESOURCE_EXTRACTED);
		}
	}
}
