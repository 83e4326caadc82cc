/*
 * Runs a repeating task for each player that reads the modules and options stored on worn armour
 * and applies their effects, and adds a fall-damage listener for the boots. install registers the
 * listener and starts a task for each player already online; onJoin starts one for each player who
 * joins later. Each task calls jetpack every tick, magnet every fifth tick and everySecond every
 * twentieth tick, using a counter held in the task's closure. Energy and chemicals are taken from
 * the item stacks through GearItems. Per-player flags in MekanizedPlayers record whether the suit
 * granted flight or raised step height, so only those grants are revoked later.
 */
package fr.syrelia.mekanized.paper.gear;

import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.platform.Nms;
import fr.syrelia.machineengine.api.platform.PlayerInput;
import fr.syrelia.machineengine.api.player.MachinePlayer;
import fr.syrelia.mekanized.MekanizedPlayers;
import fr.syrelia.mekanized.paper.PaperWorld;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** Per-player 1-tick loop bound to the player. Drives passive and
 * toggled modules from armor item components — flight, underwater breathing, attraction,
 * step-height, fall absorption all read the configured module values.
 */
public final class SuitTicker implements Listener {

    private SuitTicker() {}

    /**
     * Players who are already online never fire a PlayerJoinEvent, so their tasks are started here
     * instead of in onJoin.
     */
    public static void install(Plugin plugin) {
        var ticker = new SuitTicker();
        Bukkit.getPluginManager().registerEvents(ticker, plugin);
        for (Player player : Bukkit.getOnlinePlayers()) {
            ticker.start(player);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        start(event.getPlayer());
    }

    private void start(Player player) {
        // A one-element array lets the lambda increment the counter, because captured locals must
        // be effectively final; each player gets a separate counter.
        long[] tick = {0};
        PaperWorld.scheduler().runTimer(player, () -> {
            // An offline player's task does nothing on that run.
            if (!player.isOnline()) return;
            jetpack(player);
            tick[0]++;
            // With the counter at 5, 10, 15 and so on, magnet runs four times per 20 ticks; at 20,
            // 40 and so on, everySecond runs once per 20 ticks.
            if (tick[0] % 5 == 0) magnet(player);
            if (tick[0] % 20 == 0) everySecond(player);
        }, null, 1, 1);
    }

    // --- magnetic attraction --------------------------------------------------------------

    private static void magnet(Player player) {
        ItemStack boots = player.getInventory().getBoots();
        // The module level scales both the search radius and the energy cost; level 0 means the
        // boots lack the module.
        int level = GearItems.level(boots, "magnetic_attraction_unit");
        if (level == 0) return;
        var module = GearBehaviors.module("magnetic_attraction_unit");
        if (module == null || module.range() <= 0) return;
        Location at = player.getLocation().add(0, 0.5, 0);
        // The radius is range times level, centred half a block above the feet; for example, range
        // 4 at level 2 searches 8 blocks.
        for (Item item : player.getWorld().getNearbyEntitiesByType(Item.class, at, (double) module.range() * level)) {
            // Items that still have a pickup delay, such as freshly dropped ones, are left alone.
            if (item.getPickupDelay() > 0) continue;
            // Energy is charged per item pulled, so once the boots run dry the remaining items are
            // skipped.
            if (!GearItems.useEnergy(boots, module.energy(level))) continue;
            item.setVelocity(at.toVector().subtract(item.getLocation().toVector()).normalize()
                    .multiply(module.pullSpeed()));
        }
    }

    // --- jetpack --------------------------------------------------------------------------

    private void jetpack(Player player) {
        ItemStack chest = player.getInventory().getChestplate();
        var jet = GearBehaviors.options(chest, GearBehaviors.Jetpack.class);
        if (jet == null) return;
        // When the options name a required module, the chestplate must contain it before any
        // thrust is given.
        if (jet.requiresModule() != null
                && !GearItems.modules(chest).contains(jet.requiresModule())) return;
        // Thrust applies only while airborne, not in normal flight, and while jump is held.
        if (player.isOnGround() || player.isFlying() || !jumping(player)) return;
        // Fuel is deducted each tick before thrust; without it the player keeps falling normally.
        if (!GearItems.useChemical(chest, jet.hydrogenPerTick())) return; // no fuel: just drift
        Vector velocity = steering(player, jet);
        // Any downward speed is dropped before thrust is added, then the result is capped; with
        // thrust 0.1 and max 0.6, a vertical speed of -0.5 becomes 0.1, and 0.55 becomes 0.6.
        velocity.setY(Math.min(Math.max(player.getVelocity().getY(), 0) + jet.thrust(), jet.maxSpeed()));
        player.setVelocity(velocity);
        // Resetting fall distance means a landing after thrusting is not counted from the height
        // reached.
        player.setFallDistance(0);
        player.getWorld().spawnParticle(Particle.FLAME, player.getLocation().add(0, 0.6, 0),
                2, 0.15, 0.05, 0.15, 0.01);
    }

    /** Travel in the pressed direction, relative to where the player is looking. */
    private static Vector steering(Player player, GearBehaviors.Jetpack jet) {
        PlayerInput input = Nms.get().input(player);
        // Without input data the current horizontal velocity is kept; the caller then replaces Y.
        if (input == null) return player.getVelocity().setY(0);
        // Each axis is -1, 0 or 1, so opposite keys cancel out.
        double forward = (input.forward() ? 1 : 0) - (input.backward() ? 1 : 0);
        double strafe = (input.left() ? 1 : 0) - (input.right() ? 1 : 0);
        double speed = input.sprint() ? jet.sprintSpeed() : jet.walkSpeed();
        double yaw = Math.toRadians(player.getLocation().getYaw());
        // Rotates the key axes by yaw into world X and Z; at yaw 0, forward gives (0, 0, 1) and
        // left gives (1, 0, 0).
        Vector move = new Vector(-Math.sin(yaw) * forward + Math.cos(yaw) * strafe, 0,
                Math.cos(yaw) * forward + Math.sin(yaw) * strafe);
        // With no keys held the zero vector stops horizontal motion and skips normalize; diagonals
        // are normalized so that forward plus left is not about 1.41 times faster.
        return move.lengthSquared() == 0 ? move : move.normalize().multiply(speed);
    }

    private static boolean jumping(Player player) {
        // Missing input data counts as not jumping.
        PlayerInput input = Nms.get().input(player);
        return input != null && input.jump();
    }

    // --- every second: passive modules ----------------------------------------------------

    private void everySecond(Player player) {
        ItemStack helm = player.getInventory().getHelmet();
        ItemStack chest = player.getInventory().getChestplate();
        ItemStack legs = player.getInventory().getLeggings();
        ItemStack boots = player.getInventory().getBoots();

        // scuba mask: the tank drains oxygen when the mask is worn; the electrolytic
        // breathing unit drains energy. Renewal clears the drowning countdown entirely.
        if (player.getRemainingAir() < player.getMaximumAir()) {
            // Runs only when the air bar is below maximum, so no oxygen or energy is spent at full
            // air.
            var scuba = GearBehaviors.options(chest, GearBehaviors.ScubaTank.class);
            // The mask counts as worn only when the helmet's item id equals the id in the tank
            // options; an empty helmet is checked as an air stack.
            boolean masked = scuba != null && scuba.mask()
                    .equals(PaperItems.idOf(helm == null ? new ItemStack(Material.AIR) : helm));
            // The tank is tried first, and the short-circuit or means the breathing unit spends
            // energy only when the tank did not renew the air.
            boolean renewed = (masked && GearItems.useChemical(chest, scuba.oxygenPerRefill()))
                    || (GearItems.modules(helm).contains("electrolytic_breathing_unit")
                    && GearItems.useEnergy(helm, GearBehaviors.moduleEnergy("electrolytic_breathing_unit")));
            if (renewed) player.setRemainingAir(player.getMaximumAir());
        }

        Set<String> helmModules = GearItems.modules(helm);
        // night vision
        effect(player, helm, "vision_enhancement_unit", PotionEffectType.NIGHT_VISION);
        // nutrition: energy -> food
        if (helmModules.contains("nutritional_injection_unit") && player.getFoodLevel() < 20
                && GearItems.useEnergy(helm, GearBehaviors.moduleEnergy("nutritional_injection_unit"))) {
            // One food point per second, only below the cap of 20.
            player.setFoodLevel(player.getFoodLevel() + 1);
            // Saturation is capped at the new food level; for example, food 10 and saturation 10
            // become 11 and 11.
            player.setSaturation(Math.min(player.getFoodLevel(), player.getSaturation() + 1));
        }
        // purification: energy -> cleansed debuffs
        var purification = GearBehaviors.module("inhalation_purification_unit");
        if (helmModules.contains("inhalation_purification_unit") && purification != null) {
            // Iterates over a copy so that removing effects does not change the collection being
            // looped.
            for (var effect : List.copyOf(player.getActivePotionEffects())) {
                // Effect keys are compared in namespaced string form, and energy is spent only for
                // effects on the removal list.
                if (purification.removesEffects().contains(effect.getType().getKey().toString())
                        && GearItems.useEnergy(helm, purification.energy())) {
                    player.removePotionEffect(effect.getType());
                }
            }
        }
        // gravity modulation -> flight. Energy is only drained while actually flying.
        boolean flyCapable = GearItems.modules(chest).contains("gravitational_modulating_unit")
                && GearItems.energy(chest) >= GearBehaviors.moduleEnergy("gravitational_modulating_unit");
        // Without player data the rest of the method is skipped, including flight, speed, charging
        // and step height.
        var playerData = MekanizedPlayers.of(player).orElse(null);
        if (playerData == null) return;
        if (flyCapable) {
            // The flag is set only when the suit itself turns flight on, so flight already allowed
            // by another source is never marked or revoked here.
            if (!player.getAllowFlight()) {
                player.setAllowFlight(true);
                playerData.set(MekanizedPlayers.SUIT_FLIGHT, true);
            }
            if (player.isFlying()) {
                // Capability only requires enough stored energy for one charge; energy is spent
                // only during seconds spent flying.
                GearItems.useEnergy(chest, GearBehaviors.moduleEnergy("gravitational_modulating_unit"));
            }
        } else if (playerData.get(MekanizedPlayers.SUIT_FLIGHT)
                && player.getGameMode() != GameMode.CREATIVE
                && player.getGameMode() != GameMode.SPECTATOR) {
            // Revokes flight only if the suit granted it, and never in creative or spectator,
            // which allow flight on their own.
            playerData.set(MekanizedPlayers.SUIT_FLIGHT, false);
            player.setFlying(false);
            player.setAllowFlight(false);
        }
        // locomotive boosting -> speed while sprinting
        if (player.isSprinting()) {
            effect(player, legs, "locomotive_boosting_unit", PotionEffectType.SPEED);
        }
        // hydraulic propulsion -> jump boost while consuming power
        effect(player, boots, "hydraulic_propulsion_unit", PotionEffectType.JUMP_BOOST);
        // solar collector -> helmet passively charges in daylight with open sky
        if (player.getWorld().isDayTime()
                && player.getLocation().getBlock().getLightFromSky() >= 15) {
            // Needs daytime and full sky light at the player's block, so any roof blocks charging.
            generate(helm, "solar_recharging_unit");
        }
        // geothermal -> leggings charge in lava or while burning
        if (player.isInLava() || player.getFireTicks() > 0) {
            generate(legs, "geothermal_generator_unit");
        }
        // charge distribution -> chestplate shares its energy with the other pieces and the held item
        if (GearItems.modules(chest).contains("charge_distribution_unit")) {
            // The chestplate feeds helmet, leggings, boots and the main-hand item in turn, each
            // receiving at most the module's per-second amount or whatever the chest still holds.
            for (ItemStack piece : new ItemStack[]{helm, legs, boots, player.getInventory().getItemInMainHand()}) {
                // Empty slots and items without energy capacity are skipped.
                if (piece == null || piece.isEmpty() || GearItems.capacity(piece) <= 0) continue;
                long moved = GearItems.addEnergy(piece,
                        Math.min(GearBehaviors.moduleEnergy("charge_distribution_unit"),
                                GearItems.energy(chest)));
                // The chest is debited by the amount addEnergy returns, so energy refused by a
                // full piece stays in the chest.
                if (moved > 0) GearItems.useEnergy(chest, moved);
            }
        }
        // servos -> raised step height while powered
        var servo = GearBehaviors.module("motorized_servo_unit");
        int servoLevel = GearItems.level(legs, "motorized_servo_unit");
        // Step assist needs enough leggings energy for one charge but spends none here.
        boolean stepAssist = servo != null && servoLevel > 0 && servo.stepHeight() > 0
                && GearItems.energy(legs) >= servo.energy(servoLevel);
        // A height of -1 asks stepHeight to restore the default.
        stepHeight(player, playerData, stepAssist ? servo.stepHeight() : -1);
        // hydrostatic -> dolphins grace underwater
        if (player.isInWater()) {
            effect(player, legs, "hydrostatic_repulsor_unit", PotionEffectType.DOLPHINS_GRACE);
        }
        // gyro stabilization -> haste while airborne/swimming
        if (!player.isOnGround() || player.isInWater()) {
            effect(player, chest, "gyroscopic_stabilization_unit", PotionEffectType.HASTE);
        }
    }

    /** Applies a module-driven effect if the module is installed and energy remains. */
    private static void effect(Player player, ItemStack gear, String moduleId, PotionEffectType type) {
        // A missing module gives level 0, so no energy is spent and no effect is applied.
        int level = GearItems.level(gear, moduleId);
        var module = level == 0 ? null : GearBehaviors.module(moduleId);
        if (module == null || !GearItems.useEnergy(gear, module.energy(level))) return;
        // The effect is ambient, with particles and icon hidden, and is renewed for as long as the
        // energy lasts.
        player.addPotionEffect(new PotionEffect(type, module.effectDuration(),
                module.amplifier(level), true, false, false));
    }

    /** Passive generator: charges the gear. */
    private static void generate(ItemStack gear, String moduleId) {
        int level = GearItems.level(gear, moduleId);
        var module = level == 0 ? null : GearBehaviors.module(moduleId);
        // Adds module.energy(level) to the gear each time it is called, which is once per second.
        if (module != null) GearItems.addEnergy(gear, module.energy(level));
    }

    private static void stepHeight(Player player, MachinePlayer data, double height) {
        // When assist is off and was never raised, nothing changes, leaving any other step-height
        // settings alone.
        if (height < 0 && !data.get(MekanizedPlayers.RAISED_STEP)) return;
        data.set(MekanizedPlayers.RAISED_STEP, height >= 0);
        Attribute attribute = null;
        // Looks the attribute up under both key names and uses the first one the registry knows.
        for (String key : List.of("step_height", "generic.step_height")) {
            attribute = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(key));
            if (attribute != null) break;
        }
        AttributeInstance instance = attribute == null ? null : player.getAttribute(attribute);
        if (instance == null) return;
        // Restoring sets 0.6, the usual player step height.
        instance.setBaseValue(height < 0 ? 0.6 : height);
    }

    // --- fall absorption: joules -> damage ------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)
                || event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        ItemStack boots = player.getInventory().getBoots();
        var absorber = GearBehaviors.options(boots, GearBehaviors.FallAbsorber.class);
        if (absorber == null) return;
        // The cost is rounded up; 3 damage at 0.5 per damage costs 2.
        long cost = (long) Math.ceil(event.getDamage() * absorber.energyPerDamage());
        // Absorption is all or nothing: if the boots cannot pay the full cost, the whole fall
        // damage applies.
        if (GearItems.useEnergy(boots, cost)) {
            event.setCancelled(true);
            // Writes the debited boots stack back into the armour slot.
            player.getInventory().setBoots(boots);
            // Locale.ROOT keeps the number grouping the same on every server locale.
            player.sendActionBar(Component.text(
                    String.format(Locale.ROOT, "Fall absorbed: %,d J (%,d J left)",
                            cost, GearItems.energy(boots)), NamedTextColor.GRAY));
        }
    }
}
