// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

/** Optional {@code [x y z] [world]} command arguments. */
public final class PositionArguments {

    private PositionArguments() {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> positionArgument() {
        throw new UnsupportedOperationException("part 3");
    }

    public static ArgumentBuilder<CommandSourceStack, ?> worldArgument() {
        throw new UnsupportedOperationException("part 3");
    }

    /** The given position, else the fallback's; null when there is none (the console without coordinates). */
    public static @Nullable Position resolve(final CommandContext<CommandSourceStack> context, final Default fallback) {
        throw new UnsupportedOperationException("part 3");
    }

    public enum Default { PLACEMENT }

    public record Position(World world, int x, int y, int z) {
    }
}
