package fr.syrelia.mekanized.libs.paperdispatch.command;

import com.mojang.brigadier.context.CommandContext;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One run of a command: who ran it, where, and the arguments parsed on the way.
 */
public final class CommandDispatch<T extends Plugin> {

    private final CommandContext<CommandSourceStack> context;

    CommandDispatch(@NotNull CommandContext<CommandSourceStack> context) {
        this.context = context;
    }

    /** The sender who typed the command; replies go here. */
    public @NotNull CommandSender getSender() {
        return context.getSource().getSender();
    }

    public @NotNull Location getLocation() {
        return context.getSource().getLocation();
    }

    /** The entity the command runs as, or null for the console. */
    public @Nullable Entity getExecutor() {
        return context.getSource().getExecutor();
    }

    public @NotNull CommandContext<CommandSourceStack> getContext() {
        return context;
    }

    /**
     * @throws IllegalArgumentException when the argument was not given
     */
    public <V> @NotNull V getArgument(@NotNull String name, @NotNull Class<V> type) {
        return context.getArgument(name, type);
    }

    /**
     * Empty when the optional argument was left out.
     */
    public <V> @NotNull Optional<V> getOptionalArgument(@NotNull String name, @NotNull Class<V> type) {
        try {
            return Optional.of(context.getArgument(name, type));
        } catch (IllegalArgumentException absent) {
            return Optional.empty();
        }
    }
}
