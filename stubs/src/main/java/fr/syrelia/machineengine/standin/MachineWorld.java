// Stand-in for MachineEngine: the world around a machine, read from the Bukkit world (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineEnvironment;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.world.BlockPosition;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldFluid;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.core.block.ImmutableBlockState;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The machine's world: machines and transports by the engine's own records, other blocks from the Bukkit world of
 * the machine's position (none when that world is not there).
 */
record MachineWorld(Machine machine) implements MachineContext.World, MachineEnvironment {

    /** The drops of the blocks machines broke, until collected. */
    private static final Map<WorldPosition, List<ResourceStack>> DROPS = new HashMap<>();

    static void reset() {
        DROPS.clear();
    }

    private @Nullable World bukkit() {
        final Key world = machine.position().world();
        return Bukkit.getServer() == null ? null : Bukkit.getWorld(new NamespacedKey(world.namespace(), world.value()));
    }

    @Nullable Block block(final BlockPosition at) {
        final World world = bukkit();
        return world == null ? null : world.getBlockAt(at.x(), at.y(), at.z());
    }

    private WorldPosition at(final BlockPosition at) {
        return new WorldPosition(machine.position().world(), at);
    }

    @Override
    public @Nullable Key blockAt(final BlockPosition at) {
        final MachineInstance other = Engine.machines().get(at(at));
        if (other != null) {
            return other.type().key();
        }
        final Key transport = Transports.at(at(at));
        if (transport != null) {
            return transport;
        }
        final Block block = block(at);
        final ImmutableBlockState custom = block == null ? null : CraftEngineBlocks.getCustomBlockState(block);
        return custom != null ? Key.key(custom.block().id().namespace(), custom.block().id().value())
                : block == null ? null : block.getType().getKey();
    }

    @Override
    public @Nullable WorldFluid fluidAt(final BlockPosition at) {
        final Block block = block(at);
        if (block == null || !block.getType().isLiquid()) {
            return null;
        }
        final String state = block.getBlockData().getAsString();
        return new WorldFluid(block.getType().getKey(), !state.contains("level=") || state.contains("level=0"));
    }

    @Override
    public boolean takeFluid(final BlockPosition at) {
        final WorldFluid fluid = fluidAt(at);
        if (fluid == null || !fluid.source()) {
            return false;
        }
        block(at).setType(Material.AIR);
        return true;
    }

    @Override
    public boolean placeFluid(final BlockPosition at, final Key fluid) {
        final Block block = block(at);
        final Material material = fluid.namespace().equals("minecraft") ? Material.matchMaterial(fluid.value()) : null;
        if (block == null || material == null || !material.isLiquid() || !block.isReplaceable()
                || block.getType() == material) {
            return false;
        }
        block.setType(material);
        return true;
    }

    /** 15 beside a redstone block, else 0. */
    @Override
    public int redstonePower() {
        final BlockPosition here = machine.position().position();
        for (final Direction direction : Direction.values()) {
            final Block block = block(here.relative(direction));
            if (block != null && block.getType() == Material.REDSTONE_BLOCK) {
                return 15;
            }
        }
        return 0;
    }

    @Override
    public float blockHardness(final BlockPosition at) {
        final Block block = block(at);
        return block == null ? -1 : block.getType().getHardness();
    }

    /** Breaks a block (a machine or custom block is removed with it); its item is kept for {@link #collectItems}. */
    @Override
    public boolean breakBlock(final BlockPosition at) {
        final Block block = block(at);
        if (block == null || block.getType().isAir() || block.getType().getHardness() < 0) {
            return false;
        }
        final Key id = blockAt(at);
        final Material type = block.getType();
        if (!CraftEngineBlocks.remove(block)) {
            MachineRuntime.remove(at(at));
            block.setType(Material.AIR);
        }
        if (type.isItem() && id != null) {
            DROPS.computeIfAbsent(at(at), key -> new ArrayList<>()).add(new ResourceStack(Items.variant(id), 1));
        }
        return true;
    }

    @Override
    public Iterable<ResourceStack> collectItems(final BlockPosition at) {
        final List<ResourceStack> drops = DROPS.remove(at(at));
        return drops == null ? List.of() : drops;
    }

    @Override
    public void particleLine(final BlockPosition end, final int rgb) {
        final World world = bukkit();
        final BlockPosition from = machine.position().position();
        final int steps = 1 + Math.max(Math.abs(end.x() - from.x()), Math.max(Math.abs(end.y() - from.y()),
                Math.abs(end.z() - from.z())));
        for (int i = 0; world != null && i <= steps; i++) {
            final double t = i / (double) steps;
            world.spawnParticle(Particle.FLAME, new Location(world, from.x() + 0.5 + (end.x() - from.x()) * t,
                    from.y() + 0.5 + (end.y() - from.y()) * t, from.z() + 0.5 + (end.z() - from.z()) * t),
                    1, 0, 0, 0, 0);
        }
    }

    @Override
    public void playSound(final Key sound, final float volume, final float pitch) {
        final World world = bukkit();
        final String name = sound.value().toUpperCase(Locale.ROOT).replace('.', '_');
        for (final Sound each : Sound.values()) {
            if (world != null && each.name().equals(name)) {
                final BlockPosition at = machine.position().position();
                world.playSound(new Location(world, at.x() + 0.5, at.y() + 0.5, at.z() + 0.5), each, volume, pitch);
            }
        }
    }

    /** Sets a vanilla block, or places the custom block (or else the machine or transport) of that id. */
    @Override
    public boolean placeBlock(final BlockPosition at, final Key block) {
        final Block target = block(at);
        if (target == null || !target.isReplaceable()) {
            return false;
        }
        final Material material = block.namespace().equals("minecraft") ? Material.matchMaterial(block.value()) : null;
        if (material != null && material.isBlock()) {
            target.setType(material);
            return true;
        }
        return CraftEngineBlocks.place(target.getLocation(), net.momirealms.craftengine.core.util.Key.of(
                block.namespace(), block.value()), false)
                || MachineRuntime.place(at(at), block, Direction.NORTH, OptionMap.EMPTY);
    }

    @Override
    public boolean skyVisible() {
        final Block block = block(machine.position().position());
        return block != null && block.getRelative(0, 1, 0).getLightFromSky() == 15;
    }

    @Override
    public boolean daytime() {
        final World world = bukkit();
        return world != null && world.isDayTime();
    }

    @Override
    public boolean raining() {
        final World world = bukkit();
        return world != null && world.hasStorm();
    }
}
