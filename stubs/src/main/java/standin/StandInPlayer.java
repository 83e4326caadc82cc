// Stand-in for Paper (org.bukkit.entity): a player joined through the stand-in server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player with inventory, health, food, air, effects, attributes and the text it was sent. */
public final class StandInPlayer extends StandInEntity implements Player {

    private static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final StandInServer server;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private @Nullable InventoryView open;
    private ItemStack cursor = ItemStack.empty();
    private double health = 20;
    private int air = 300;
    private int food = 20;
    private float saturation = 5;
    private boolean online = true;
    private boolean op;
    private boolean sneaking;
    private boolean sprinting;
    private boolean flying;
    private boolean allowFlight;
    private final StandInDataContainer data = new StandInDataContainer();

    StandInPlayer(final StandInServer server, final String name, final StandInWorld world, final Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), world, location);
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    void quit() {
        online = false;
        removed = true;
    }

    @Override
    public void sendMessage(final String message) {
        messages.add(message);
    }

    @Override
    public void sendMessage(final @NotNull Component message) {
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void sendActionBar(final @NotNull Component message) {
        actionBars.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** The chat messages received, oldest first, as plain text. */
    public List<String> messages() {
        return messages;
    }

    /** The action bars received, oldest first, as plain text. */
    public List<String> actionBars() {
        return actionBars;
    }

    /** The default the plug-ins declare, else operators only. */
    @Override
    public boolean hasPermission(final String permission) {
        return server.permissionDefault(permission, op);
    }

    @Override
    public void setOp(final boolean op) {
        this.op = op;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public InventoryView openInventory(final Inventory top) {
        open = new InventoryView(this, top, inventory);
        return open;
    }

    @Override
    public @Nullable InventoryView getOpenInventory() {
        return open;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(final @Nullable ItemStack stack) {
        cursor = stack == null ? ItemStack.empty() : stack;
    }

    @Override
    public int getFoodLevel() {
        return food;
    }

    @Override
    public void setFoodLevel(final int level) {
        food = level;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(final float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void damage(final double amount) {
        damage(amount, null);
    }

    @Override
    public void damage(final double amount, final @Nullable Entity source) {
        if (gameMode == GameMode.SURVIVAL || gameMode == GameMode.ADVENTURE) {
            // No damage event fires, and armour and effects do not reduce the amount as in Paper;
            // health just drops, floored at 0.
            health = Math.max(0, health - amount);
        }
    }

    @Override
    public boolean isDead() {
        return health <= 0 || removed;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, EYE_HEIGHT, 0);
    }

    @Override
    public @Nullable Block getTargetBlockExact(final int maxDistance) {
        final Location eye = getEyeLocation();
        final Vector step = eye.getDirection().multiply(0.05);
        // Steps 0.05 blocks along the look and tests whole cubes, whereas Paper ray-traces block
        // outline shapes, so a slab's empty top half counts here.
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05) {
            final Block block = eye.getBlock();
            if (!block.getType().isAir() && !block.isLiquid()) {
                return block;
            }
            eye.add(step);
        }
        return null;
    }

    @Override
    public int getRemainingAir() {
        return air;
    }

    @Override
    public int getMaximumAir() {
        return 300;
    }

    @Override
    public void setRemainingAir(final int ticks) {
        air = ticks;
    }

    @Override
    public boolean addPotionEffect(final PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(final PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public @Nullable PotionEffect getPotionEffect(final PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    @Override
    public @Nullable AttributeInstance getAttribute(final Attribute attribute) {
        // Every attribute gets an instance and setBaseValue does nothing, while Paper returns null
        // for an attribute the player lacks and applies the new base.
        return attributes.computeIfAbsent(attribute, ignored -> new AttributeInstance() {
            @Override
            public void setBaseValue(final double value) {
            }
        });
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(final boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(final boolean flying) {
        // Without allowFlight a request to fly is dropped silently; Paper throws
        // IllegalArgumentException.
        this.flying = flying && allowFlight;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(final boolean allow) {
        allowFlight = allow;
        if (!allow) {
            flying = false;
        }
    }

    @Override
    public void updateInventory() {
        // the stand-in has no client to resend to
    }

    /** One tick: effects run down, air is used under water and refilled above it. */
    @Override
    void tick() {
        super.tick();
        // An infinite effect, duration -1 in Paper, becomes -2 and is removed on the first tick,
        // while Paper keeps it.
        effects.replaceAll((type, effect) -> new PotionEffect(type, effect.getDuration() - 1, effect.getAmplifier(),
                effect.isAmbient(), effect.hasParticles(), effect.hasIcon()));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
        final boolean underWater = getEyeLocation().getBlock().getType() == Material.WATER;
        // Air keeps falling below zero with no drowning damage; vanilla deals damage at -20 and
        // resets air to 0.
        air = underWater ? air - 1 : Math.min(getMaximumAir(), air + 4);
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }
}
