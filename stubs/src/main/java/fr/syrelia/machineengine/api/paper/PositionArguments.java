// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/** The optional {@code <x> <y> <z>} (each a number, {@code ~} or {@code ~n}) and {@code [world]} command arguments. */
public final class PositionArguments {

    private static final String POSITION = "position";
    private static final String WORLD = "world";

    private PositionArguments() {
    }

    /** Where the position comes from when the command gives none. */
    public enum Default {
        /** Where the sender would place a block: on the block it looks at, else at its feet. */
        PLACEMENT
    }

    public record Position(World world, int x, int y, int z) {
    }

    /** Three coordinates, each absolute or relative ({@code ~}) to the sender. */
    private record Coordinates(int[] values, boolean[] relative) {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> positionArgument() {
        return Commands.argument(POSITION, PositionArguments::coordinates);
    }

    public static ArgumentBuilder<CommandSourceStack, ?> worldArgument() {
        return Commands.argument(WORLD, PositionArguments::world);
    }

    /** The given position and world, else the fallback's position in the sender's world; null when there is none. */
    public static @Nullable Position resolve(final CommandContext<CommandSourceStack> context, final Default fallback) {
        final CommandSourceStack source = context.getSource();
        final World given = argument(context, WORLD, World.class);
        final World world = given != null ? given : source.getLocation().getWorld();
        final Coordinates coordinates = argument(context, POSITION, Coordinates.class);
        if (world == null) {
            return null;
        }
        if (coordinates != null) {
            final Location at = source.getLocation();
            final int[] base = {at.getBlockX(), at.getBlockY(), at.getBlockZ()};
            final int[] xyz = new int[3];
            for (int i = 0; i < 3; i++) {
                xyz[i] = coordinates.values()[i] + (coordinates.relative()[i] ? base[i] : 0);
            }
            return new Position(world, xyz[0], xyz[1], xyz[2]);
        }
        if (!(source.getExecutor() instanceof LivingEntity entity)) {
            return null;
        }
        final Block target = entity.getTargetBlockExact(5);
        final Block at = target != null ? target.getRelative(BlockFace.UP) : entity.getLocation().getBlock();
        return new Position(world, at.getX(), at.getY(), at.getZ());
    }

    private static <T> @Nullable T argument(final CommandContext<CommandSourceStack> context, final String name,
                                            final Class<T> type) {
        try {
            return context.getArgument(name, type);
        } catch (IllegalArgumentException absent) {
            return null;
        }
    }

    private static Coordinates coordinates(final StringReader reader) throws CommandSyntaxException {
        final int[] values = new int[3];
        final boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw reader.error("Expected three coordinates", reader.getCursor());
                }
                reader.skip();
            }
            final int start = reader.getCursor();
            relative[i] = reader.canRead() && reader.peek() == '~';
            reader.setCursor(start + (relative[i] ? 1 : 0));
            final String number = reader.readUnquotedString();
            final String word = (relative[i] ? "~" : "") + number;
            try {
                values[i] = number.isEmpty() && relative[i] ? 0 : Integer.parseInt(number);
            } catch (NumberFormatException e) {
                throw reader.error("Invalid coordinate '" + word + "'", start);
            }
        }
        return new Coordinates(values, relative);
    }

    private static World world(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        String name = reader.readUnquotedString();
        if (reader.canRead() && reader.peek() == ':') {
            reader.skip();
            name += ":" + reader.readUnquotedString();
        }
        for (final World world : Bukkit.getWorlds()) {
            if (world.getName().equals(name) || world.getKey().asString().equals(name)
                    || world.getKey().asString().equals("minecraft:" + name)) {
                return world;
            }
        }
        throw reader.error("Unknown world '" + name + "'", start);
    }
}
