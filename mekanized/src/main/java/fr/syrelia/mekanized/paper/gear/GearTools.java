/*
 * Hooks electric gear into block breaking, melee hits and bow shots, and supplies the right-click
 * actions for the flamethrower, canteen and Meka-Tool. The three event handlers act only when the
 * held item carries the matching gear options. Each action pays its energy or chemical cost
 * through GearItems and stops when the item cannot pay. Extra blocks broken by vein mining or
 * blasting go through a fresh BlockBreakEvent so other listeners can veto them, and the shared
 * veining set stops onBreak from reacting to those events. World edits and teleports only touch
 * locations whose region the current thread owns.
 */
package fr.syrelia.mekanized.paper.gear;

import fr.syrelia.machineengine.api.paper.PaperItemBehavior;
import fr.syrelia.mekanized.machine.Frequencies;
import fr.syrelia.mekanized.machine.GearRules;
import fr.syrelia.mekanized.machine.Liquifier;
import fr.syrelia.mekanized.paper.PaperWorld;

import io.papermc.paper.entity.Shearable;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the gear behaviors that need event handling or custom use actions: electric mining tools (vein mining and
 * blasting), melee damage, the electric bow, the flamethrower's spray, the canteen's drink and the Meka-Tool's modules.
 */
public final class GearTools implements Listener {

	/**
	 * Blocks currently being broken on the tool's behalf; onBreak ignores events for these, so a
	 * synthetic BlockBreakEvent does not start another vein or blast. Entries are removed in
	 * finally even if the event or breakNaturally throws, and the set is concurrent so handlers on
	 * different threads can use it at once.
	 */
	private final Set<Block> veining = ConcurrentHashMap.newKeySet();

	private GearTools() {
	}

	/**
	 * The only way to create the listener, since the constructor is private.
	 */
	public static void install(final Plugin plugin) {
		Bukkit.getPluginManager().registerEvents(new GearTools(), plugin);
	}

	// =================================================================================================================
	// Electric mining tools
	// =================================================================================================================

	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onBreak(final BlockBreakEvent event) {
		// Skips the events this class fires for vein or blast blocks; without this each extra
		// block would be charged again and start its own vein.
		if (this.veining.contains(event.getBlock()))
			return;
		final Player player = event.getPlayer();
		final ItemStack tool = player.getInventory().getItemInMainHand();
		final GearBehaviors.MiningTool options = GearBehaviors.options(tool, GearBehaviors.MiningTool.class);
		// Energy for the block the player broke is charged here, before blast or vein is chosen,
		// so a plain break with the tool also costs energyPerBlock; if the tool cannot pay, the
		// break goes ahead as vanilla with no extras.
		if (options == null || !GearItems.useEnergy(tool, options.energyPerBlock()))
			return;

		final boolean sneaking = player.isSneaking();
		final Set<String> modules = GearItems.modules(tool);
		// The vein size comes from GearRules.byLevel using the base and with-unit limits, the
		// installed vein_mining_unit level and that module's max level.
		final int limit = (int) GearRules.byLevel(options.veinLimit(), options.veinLimitWithUnit(), GearItems.level(tool, "vein_mining_unit"), GearBehaviors.moduleMaxLevel("vein_mining_unit"));
		final Block start = event.getBlock();
		// Blasting wins when standing and sneaking switches to vein mining, so a tool with both
		// units does one or the other depending on the sneak key.
		if (!sneaking && modules.contains("blasting_unit")) {
			blast(player, tool, start, options.energyPerBlock());
			return;
		}
		// Only ores (any material key ending in _ore, such as deepslate_iron_ore) and logs vein;
		// other blocks get just the single break.
		final boolean vein = sneaking && (start.getType().getKey().getKey().endsWith("_ore") || Tag.LOGS.isTagged(start.getType()));
		if (!vein)
			return;
		// Breadth-first flood over face-adjacent blocks of exactly the start block's material;
		// seen stops any block from being charged or broken twice.
		final Set<Block> seen = new HashSet<>(Set.of(start));
		final ArrayDeque<Block> queue = new ArrayDeque<>(List.of(start));
		int broken = 0;
		// broken counts only the extra blocks, not the start block, and is tested before each
		// dequeued block's neighbours are scanned.
		while (!queue.isEmpty() && broken < limit) {
			final Block at = queue.poll();
			for (final BlockFace face : List.of(BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST)) {
				final Block next = at.getRelative(face);
				// Only blocks in the region owned by this thread are vein-mined.
				if (!PaperWorld.scheduler().isOwnedByCurrentThread(next.getLocation()))
					continue;
				if (next.getType() != start.getType() || !seen.add(next))
					continue;
				// Running out of energy ends the whole vein at once; blocks already broken stay
				// broken.
				if (!GearItems.useEnergy(tool, options.energyPerBlock()))
					return;
				this.veining.add(next);
				try {
					// Only breaks that no other listener cancels are performed and expanded
					// further; a cancelled block stays in seen and is never retried.
					if (new BlockBreakEvent(next, player).callEvent()) {
						next.breakNaturally(tool);
						broken++;
						queue.add(next);
					}
				} finally {
					this.veining.remove(next);
				}
			}
		}
	}

	/**
	 * Breaks the eight blocks around center in a 3x3 plane facing the player's view; center itself
	 * is broken by the original event, which is not cancelled.
	 */
	private void blast(final Player player, final ItemStack tool, final Block center, final long energyPerBlock) {
		final var look = player.getEyeLocation().getDirection();
		final double ax = Math.abs(look.getX()), ay = Math.abs(look.getY()), az = Math.abs(look.getZ());
		for (int a = -1; a <= 1; a++) {
			for (int b = -1; b <= 1; b++) {
				if (a == 0 && b == 0)
					continue;
				// The plane is perpendicular to the dominant look axis: for a look of (0.2, -0.9,
				// 0.3), |y| is largest so the blocks span x and z; looking mostly along x gives a
				// y-z plane, otherwise an x-y plane. Ties go to y, then x.
				final Block next = ay >= ax && ay >= az ? center.getRelative(a, 0, b) : ax >= az ? center.getRelative(0, a, b) : center.getRelative(a, b, 0);
				// Only blocks in the region owned by this thread are blasted.
				if (!PaperWorld.scheduler().isOwnedByCurrentThread(next.getLocation()))
					continue;
				// Air, blocks with negative hardness (unbreakable ones such as bedrock), liquids
				// and CraftEngine custom blocks are left alone and cost nothing.
				if (next.getType().isAir() || next.getType().getHardness() < 0f || next.isLiquid() || CraftEngineBlocks.isCustomBlock(next))
					continue;
				// Stops at the first block the tool cannot pay for.
				if (!GearItems.useEnergy(tool, energyPerBlock))
					return;
				this.veining.add(next);
				try {
					if (new BlockBreakEvent(next, player).callEvent())
						next.breakNaturally(tool);
				} finally {
					this.veining.remove(next);
				}
			}
		}
	}

	/** The farming unit's hoe: tills dirt, grass and paths in a 3x3 area. */
	private static void till(final Player player, final ItemStack tool, final Block center) {
		final GearBehaviors.MiningTool options = GearBehaviors.options(tool, GearBehaviors.MiningTool.class);
		// Without MiningTool options the tilling costs nothing.
		final long cost = options == null ? 0L : options.energyPerBlock();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				final Block block = center.getRelative(dx, 0, dz);
				// useEnergy is evaluated last, so energy is spent only on dirt, grass or path
				// blocks with air above; a full 3x3 of eligible blocks costs nine times
				// energyPerBlock.
				if ((block.getType() == Material.DIRT || block.getType() == Material.GRASS_BLOCK || block.getType() == Material.DIRT_PATH) && block.getRelative(BlockFace.UP).getType().isAir() && GearItems.useEnergy(tool, cost))
					block.setType(Material.FARMLAND);
			}
		}
		// The sound plays even when no block was tilled.
		player.getWorld().playSound(center.getLocation(), org.bukkit.Sound.ITEM_HOE_TILL, 1f, 1f);
	}

	// =================================================================================================================
	// Melee damage
	// =================================================================================================================

	@EventHandler(ignoreCancelled = true)
	public void onHit(final EntityDamageByEntityEvent event) {
		if (!(event.getDamager() instanceof Player player))
			return;
		final ItemStack tool = player.getInventory().getItemInMainHand();
		final GearBehaviors.MiningTool options = GearBehaviors.options(tool, GearBehaviors.MiningTool.class);
		// Energy is spent on every hit made with a MiningTool; a tool that cannot pay deals
		// vanilla damage.
		if (options == null || !GearItems.useEnergy(tool, options.hitEnergy()))
			return;
		// Damage never drops below vanilla: the larger of the event's damage and the level-based
		// value from damage, amplifiedDamage and the attack_amplification_unit level is used.
		event.setDamage(Math.max(event.getDamage(), GearRules.byLevel(options.damage(), options.amplifiedDamage(), GearItems.level(tool, "attack_amplification_unit"), GearBehaviors.moduleMaxLevel("attack_amplification_unit"))));
	}

	// =================================================================================================================
	// Electric bow: the arrow is not consumed
	// =================================================================================================================

	@EventHandler(ignoreCancelled = true)
	public void onShoot(final EntityShootBowEvent event) {
		final ItemStack bow = event.getBow();
		final GearBehaviors.ElectricBow options = GearBehaviors.options(bow, GearBehaviors.ElectricBow.class);
		// Bows without ElectricBow options, or without energy for the shot, fire normally and use
		// up their arrow.
		if (options == null || !GearItems.useEnergy(bow, options.energyPerShot()))
			return;
		// The arrow stays in the inventory, so the shooter's inventory is resynced afterwards.
		event.setConsumeItem(false);
		// Because the arrow cost nothing, it can be picked up only in creative, so survival
		// players cannot collect extra arrows.
		if (event.getProjectile() instanceof AbstractArrow arrow)
			arrow.setPickupStatus(AbstractArrow.PickupStatus.CREATIVE_ONLY);
		if (event.getEntity() instanceof Player shooter)
			PaperWorld.scheduler().run(shooter, shooter::updateInventory, null);
	}

	// =================================================================================================================
	// Single items: canteen, flamethrower, Meka-Tool
	// =================================================================================================================

	/**
	 * The electric flamethrower's spray.
	 */
	public static final class FlamethrowerBehavior extends PaperItemBehavior {

		/**
		 * Config keys hydrogen-per-use and damage default to 5 and 2.0.
		 */
		public static final ItemBehaviorFactory<FlamethrowerBehavior> FACTORY = (pack, path, id, section) -> new FlamethrowerBehavior(section.getLong("hydrogen-per-use", 5), section.getDouble("damage", 2.0));

		private final long hydrogen;
		private final double damage;

		private FlamethrowerBehavior(final long hydrogen, final double damage) {
			this.hydrogen = hydrogen;
			this.damage = damage;
		}

		/**
		 * Always reports the use as handled, even when flame finds the thrower out of hydrogen.
		 */
		@Override
		protected boolean use(final Use use) {
			flame(use.player(), use.item(), this.hydrogen, this.damage);
			return true;
		}
	}

	/**
	 * The canteen's drink: right-click restores hunger from the stored chemical.
	 */
	public static final class CanteenBehavior extends PaperItemBehavior {

		public static final ItemBehaviorFactory<CanteenBehavior> FACTORY = (pack, path, id, section) -> new CanteenBehavior();

		/**
		 * Always handled; drink itself tells the player about full hunger or an empty canteen.
		 */
		@Override
		protected boolean use(final Use use) {
			drink(use.player(), use.item());
			return true;
		}
	}

	/**
	 * The Meka-Tool: the teleportation unit teleports to the targeted block, the farming unit tills the ground and the
	 * shearing unit shears entities.
	 */
	public static final class MekaToolBehavior extends PaperItemBehavior {

		/**
		 * teleport-range defaults to 100 blocks and shear-energy to 500.
		 */
		public static final ItemBehaviorFactory<MekaToolBehavior> FACTORY = (pack, path, id, section) -> new MekaToolBehavior(section.getInt("teleport-range", 100), section.getLong("shear-energy", 500L));

		private final int teleportRange;
		private final long shearEnergy;

		private MekaToolBehavior(final int teleportRange, final long shearEnergy) {
			this.teleportRange = teleportRange;
			this.shearEnergy = shearEnergy;
		}

		@Override
		protected boolean use(final Use use) {
			final Set<String> modules = GearItems.modules(use.item());
			// Teleporting only fires when clicking air; clicking a block with both units falls
			// through to the farming check.
			if (!use.onBlock() && modules.contains("teleportation_unit")) {
				teleport(use.player(), use.item(), this.teleportRange);
				return true;
			}
			// Farming unit: till when clicking the top face of a block.
			if (use.onBlock() && use.face() == BlockFace.UP && modules.contains("farming_unit")) {
				till(use.player(), use.item(), use.block());
				return true;
			}
			return false;
		}

		@Override
		protected boolean useOnEntity(final Player player, final ItemStack tool, final Entity target) {
			if (!GearItems.modules(tool).contains("shearing_unit"))
				return false;
			// Energy is charged only for a shearable target that is ready, so clicking an already
			// sheared or non-shearable entity costs nothing.
			if (target instanceof Shearable shearable && shearable.readyToBeSheared()) {
				if (!GearItems.useEnergy(tool, this.shearEnergy))
					return false;
				shearable.shear(net.kyori.adventure.sound.Sound.Source.PLAYER);
				return true;
			}
			return false;
		}
	}

	private static void drink(final Player player, final ItemStack canteen) {
		// food is capped by both the missing hunger and the whole points the canteen holds, and
		// the long division drops any remainder: with food level 14 and chemical worth 3.5 points,
		// food = min(6, 3) = 3 and the partial point stays in the canteen.
		final int food = (int) Math.min(20 - player.getFoodLevel(), GearItems.chemical(canteen) / Liquifier.PASTE_PER_FOOD); // 50 mB fills one food point
		// The hunger check comes before any spending, so a full player pays nothing.
		if (player.getFoodLevel() >= 20)
			player.sendActionBar(Component.text("You are not hungry", NamedTextColor.GRAY));
		else if (food > 0 && GearItems.useChemical(canteen, food * Liquifier.PASTE_PER_FOOD)) {
		player.setFoodLevel(player.getFoodLevel() + food);
		// Saturation rises by the same amount but never past the new food level: food 17 with
		// saturation 16 + 3 gives 17.
		player.setSaturation(Math.min(player.getFoodLevel(), player.getSaturation() + food));
		player.getWorld().playSound(player.getLocation(), org.bukkit.Sound.ENTITY_GENERIC_DRINK, 1f, 1f);
	} else {
			// Reached when the canteen holds less than one point or useChemical refuses the
			// charge.
			player.sendActionBar(Component.text("Empty: fill it at a nutritional liquifier", NamedTextColor.RED));
		}
	}

	private static void flame(final Player player, final ItemStack thrower, final long hydrogen, final double damage) {
		// Hydrogen is spent before any effect; without it only the message is shown.
		if (!GearItems.useChemical(thrower, hydrogen)) {
			player.sendActionBar(Component.text("Out of hydrogen", NamedTextColor.RED));
			return;
		}
		final Location eye = player.getEyeLocation();
		final var direction = eye.getDirection();
		// Particles mark the spray at 1 to 8 blocks along the look direction, four per point.
		for (int i = 1; i <= 8; i++) {
			player.getWorld().spawnParticle(Particle.FLAME, eye.clone().add(direction.clone().multiply(i)), 4, 0.15, 0.15, 0.15, 0.02);
		}
		// The 8-block box is narrowed to a cone: the point one block above the entity's feet must
		// be within 8 blocks of the eye and its direction must have a dot product of at least 0.9
		// with the look, about 26 degrees off-axis.
		for (final Entity entity : player.getNearbyEntities(8, 8, 8)) {
			if (entity instanceof LivingEntity living && entity != player) {
				final var to = living.getLocation().add(0, 1, 0).toVector().subtract(eye.toVector());
			// length is read before normalize, which rescales to in place; the && short-circuit
			// keeps that order.
			if (!(to.length() > 8) && !(to.normalize().dot(direction) < 0.9)) {
					// Fire time is raised to at least 100 ticks (5 seconds) and never shortened.
					living.setFireTicks(Math.max(living.getFireTicks(), 100));
					living.damage(damage, player);
				}
			}
		}
	}

	/**
	 * Moves the player on top of the block they look at; every failed check returns before any
	 * energy is charged.
	 */
	private static void teleport(final Player player, final ItemStack tool, final int range) {
		final Block target = targetBlock(player, range);
		if (target == null)
			return;
		// Block centre, one block up, so the feet land on the target block.
		final Location destination = target.getLocation().add(0.5, 1, 0.5);
		// Skip destinations outside the region owned by this thread.
		if (!PaperWorld.scheduler().isOwnedByCurrentThread(destination.clone().add(0, 1, 0)))
			return;
		// Both the feet and the head blocks must be passable.
		if (!destination.getBlock().isPassable() || !destination.clone().add(0, 1, 0).getBlock().isPassable())
			return;
		// The cost depends on the straight-line distance from the player to the destination.
		final long cost = Frequencies.cost(player.getLocation().distance(destination));
		if (!GearItems.useEnergy(tool, cost)) {
			player.sendActionBar(Component.text(String.format(Locale.ROOT, "Needs %,d J", cost), NamedTextColor.RED));
			return;
		}
		// Yaw and pitch are copied so the player faces the same way after arriving.
		destination.setYaw(player.getLocation().getYaw());
		destination.setPitch(player.getLocation().getPitch());
		player.teleportAsync(destination);
	}

	/**
	 * Steps a point from the eye in quarter-block increments, so range 100 means 400 steps
	 * covering 100 blocks; the first non-passable block is the target, and null means nothing
	 * solid within range.
	 */
	private static @Nullable Block targetBlock(final Player player, final int range) {
		final Location eye = player.getEyeLocation();
		final var step = eye.getDirection().multiply(0.25);
		final var at = eye.clone();
		for (int i = 0; i < range * 4; i++) {
			at.add(step);
			// Blocks outside the region owned by this thread count as a miss.
			if (!PaperWorld.scheduler().isOwnedByCurrentThread(at))
				return null;
			final Block block = at.getBlock();
			if (!block.isPassable())
				return block;
		}
		return null;
	}
}
