// Stand-in for Paper (org.bukkit): a world kept as a map of block data.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Blocks by packed position (air where unset), container inventories (double chests joined), spawners, entities, chunk
 * tickets, sounds.
 */
public final class StandInWorld implements World {

    private final String name;
    private final NamespacedKey key;
    private final Map<Long, StandInBlockData> blocks = new HashMap<>();
    private final Map<Long, StandInContainer> containers = new HashMap<>();
    final Map<Long, EntityType> spawners = new HashMap<>();
    final List<StandInEntity> entities = new ArrayList<>();
    private final Map<Long, Set<Plugin>> tickets = new HashMap<>();
    private final List<String> sounds = new ArrayList<>();
    private long time;
    private boolean storm;

    public StandInWorld(final String name, final NamespacedKey key) {
        this.name = name;
        this.key = key;
    }

    static long pack(final int x, final int y, final int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static long chunk(final int chunkX, final int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public Block getBlockAt(final int x, final int y, final int z) {
        return new StandInBlock(this, x, y, z);
    }

    /**
     * Every world here has the fixed range of -64 to 320, whereas in Paper the bounds come from
     * the world's dimension, so a Nether world reports 0 and 256.
     */
    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    StandInBlockData data(final int x, final int y, final int z) {
        return blocks.getOrDefault(pack(x, y, z), StandInBlockData.AIR);
    }

    /** Sets the block; a new material drops the old block's inventory and spawner state. */
    void set(final int x, final int y, final int z, final StandInBlockData data) {
        final long at = pack(x, y, z);
        final StandInBlockData old = data(x, y, z);
        if (old.getMaterial() != data.getMaterial()) {
            containers.remove(at);
            spawners.remove(at);
        }
        if (data.getMaterial().isAir()) {
            blocks.remove(at);
        } else {
            blocks.put(at, data);
        }
    }

    BlockState state(final StandInBlock block) {
        final long at = pack(block.getX(), block.getY(), block.getZ());
        final Material type = block.getType();
        final int size = switch (type) {
            case CHEST, TRAPPED_CHEST, BARREL -> 27;
            case DISPENSER, DROPPER -> 9;
            case HOPPER -> 5;
            case FURNACE -> 3;
            default -> 0;
        };
        if (size > 0) {
            final StandInContainer container = container(at, size);
            if (type != Material.CHEST && type != Material.TRAPPED_CHEST) {
                return container;
            }
            final StandInInventory own = (StandInInventory) container.getInventory();
            final Block other = otherHalf(block);
            if (other == null) {
                return new StandInChest(own, own);
            }
            final StandInInventory theirs = (StandInInventory) container(pack(other.getX(), other.getY(), other.getZ()),
                    size).getInventory();
            // The right half's slots come first.
            final boolean right = data(block.getX(), block.getY(), block.getZ()).properties().contains("type=right");
            return new StandInChest(right ? new StandInDoubleInventory(own, theirs) : new StandInDoubleInventory(theirs, own),
                    own);
        }
        if (type == Material.SPAWNER) {
            return new StandInSpawner(block);
        }
        return new BlockState() { };
    }

    private StandInContainer container(final long at, final int size) {
        return containers.computeIfAbsent(at, ignored -> {
            final StandInInventory inventory = new StandInInventory(null, size);
            final StandInContainer container = new StandInContainer(inventory);
            inventory.holder = container;
            return container;
        });
    }

    /**
     * The other half of a chest whose data says {@code type=left} or {@code type=right}: the same chest beside it,
     * clockwise of its facing for a left half and anticlockwise for a right one, with the same facing and the other
     * type; null when it is not there.
     */
    private @Nullable Block otherHalf(final StandInBlock block) {
        final String properties = data(block.getX(), block.getY(), block.getZ()).properties();
        final Matcher facing = Pattern.compile("facing=(north|east|south|west)").matcher(properties);
        final boolean left = properties.contains("type=left");
        if (!facing.find() || !left && !properties.contains("type=right")) {
            return null;
        }
        final BlockFace front = BlockFace.valueOf(facing.group(1).toUpperCase(Locale.ROOT));
        final Block other = block.getRelative(BlockFace.values()[(front.ordinal() + (left ? 1 : 3)) % 4]);
        final String theirs = data(other.getX(), other.getY(), other.getZ()).properties();
        return other.getType() == block.getType() && theirs.contains(facing.group())
                && theirs.contains(left ? "type=right" : "type=left") ? other : null;
    }

    /**
     * Keeps the entities whose distance from the centre is at most the radius, which is a sphere,
     * whereas Paper tests a box reaching the radius along each axis, so an entity near a corner of
     * that box is found by Paper but not here.
     */
    @Override
    public <T extends Entity> Collection<T> getNearbyEntitiesByType(final Class<? extends T> type,
                                                                   final Location centre, final double radius) {
        final List<T> found = new ArrayList<>();
        for (final StandInEntity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && entity.getLocation().distance(centre) <= radius) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    @Override
    public Item dropItem(final Location at, final ItemStack stack) {
        final StandInItem item = new StandInItem(this, at.clone(), stack.clone());
        entities.add(item);
        return item;
    }

    @Override
    public boolean addPluginChunkTicket(final int chunkX, final int chunkZ, final Plugin plugin) {
        return tickets.computeIfAbsent(chunk(chunkX, chunkZ), ignored -> new LinkedHashSet<>()).add(plugin);
    }

    @Override
    public boolean removePluginChunkTicket(final int chunkX, final int chunkZ, final Plugin plugin) {
        final Set<Plugin> holders = tickets.get(chunk(chunkX, chunkZ));
        final boolean removed = holders != null && holders.remove(plugin);
        if (holders != null && holders.isEmpty()) {
            tickets.remove(chunk(chunkX, chunkZ));
        }
        return removed;
    }

    @Override
    public Collection<Plugin> getPluginChunkTickets(final int chunkX, final int chunkZ) {
        return List.copyOf(tickets.getOrDefault(chunk(chunkX, chunkZ), Set.of()));
    }

    /**
     * Only the key is recorded and no sound plays; the location, volume and pitch are ignored,
     * whereas Paper sends the sound to nearby players.
     */
    @Override
    public void playSound(final Location at, final Sound sound, final float volume, final float pitch) {
        sounds.add("minecraft:" + sound.name().toLowerCase(Locale.ROOT).replace('_', '.'));
    }

    /** The keys of the sounds played in this world, oldest first. */
    public List<String> sounds() {
        return sounds;
    }

    /**
     * Paper sends the particles to players in range, whereas every argument is ignored here.
     */
    @Override
    public void spawnParticle(final Particle particle, final Location at, final int count, final double dx,
                              final double dy, final double dz, final double extra) {
        // nobody watches in the stand-in
    }

    public void setTime(final long time) {
        this.time = time % 24000;
    }

    /** Day from sunrise (tick 0) to dusk (tick 12000). */
    @Override
    public boolean hasStorm() {
        return storm;
    }

    /** Starts or ends the rain (for tries and tests). */
    public void setStorm(final boolean storm) {
        this.storm = storm;
    }

    /**
     * Only the tick count decides daytime here, and the storm flag plays no part, whereas Paper
     * derives daytime from how dark the sky is, which rain and thunder also affect.
     */
    @Override
    public boolean isDayTime() {
        return time < 12000;
    }

    /** One tick: the time of day advances and every entity ticks. */
    void tick() {
        time = (time + 1) % 24000;
        for (final StandInEntity entity : List.copyOf(entities)) {
            if (!entity.removed) {
                entity.tick();
            }
        }
        entities.removeIf(entity -> entity.removed);
    }

    @Override
    public String toString() {
        return name;
    }
}
