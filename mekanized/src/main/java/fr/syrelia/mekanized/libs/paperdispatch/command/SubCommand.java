package fr.syrelia.mekanized.libs.paperdispatch.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A literal command node with its own sub-commands, then its required and optional arguments in that order.
 */
public class SubCommand<T extends Plugin> {

    private final T plugin;
    private final String name;
    private final List<SubCommand<T>> children = new ArrayList<>();
    private final List<ArgumentBuilder<CommandSourceStack, ?>> required = new ArrayList<>();
    private final List<ArgumentBuilder<CommandSourceStack, ?>> optional = new ArrayList<>();
    private @Nullable String permission;
    private boolean playerOnly;
    private @Nullable Function<CommandDispatch<T>, CommandResultType> executor;

    public SubCommand(@NotNull T plugin, @NotNull String name) {
        this.plugin = plugin;
        this.name = name;
    }

    public static <T extends Plugin> @NotNull SubCommandBuilder<T> builder(@NotNull T plugin, @NotNull String name) {
        return new SubCommandBuilder<>(new SubCommand<>(plugin, name));
    }

    public @NotNull T getPlugin() {
        return plugin;
    }

    /**
     * Senders without it do not see this command or anything under it.
     */
    public void setPermission(@Nullable String permission) {
        this.permission = permission;
    }

    public void addSubCommand(@NotNull SubCommand<T> command) {
        children.add(command);
    }

    /** Required arguments are chained in the order added; the command runs after the last one. */
    public void addRequiredArgument(@NotNull ArgumentBuilder<CommandSourceStack, ?> argument) {
        required.add(argument);
    }

    /** Optional arguments follow the required ones, in order; the command runs after each of them too. */
    public void addOptionalArgument(@NotNull ArgumentBuilder<CommandSourceStack, ?> argument) {
        optional.add(argument);
    }

    /**
     * Runs the command; the builder's handler unless a subclass overrides this.
     */
    protected CommandResultType perform(@NotNull CommandDispatch<T> dispatch) {
        return executor.apply(dispatch);
    }

    /** Builder-made commands run only with a handler; subclasses exist to override perform. */
    private boolean executable() {
        return executor != null || getClass() != SubCommand.class;
    }

    private int run(CommandDispatch<T> dispatch) {
        if (playerOnly && !(dispatch.getSender() instanceof Player)) {
            dispatch.getSender().sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            return 0;
        }
        return perform(dispatch) == CommandResultType.SUCCESS ? Command.SINGLE_SUCCESS : 0;
    }

    /**
     * This command as a Brigadier literal: sub-commands hang off the literal itself, arguments in one chain after it.
     */
    @NotNull LiteralArgumentBuilder<CommandSourceStack> node() {
        final LiteralArgumentBuilder<CommandSourceStack> literal = Commands.literal(name)
                .requires(source -> permission == null || source.getSender().hasPermission(permission));
        final List<ArgumentBuilder<CommandSourceStack, ?>> chain = new ArrayList<>(required);
        chain.addFirst(literal);
        if (executable()) {
            final Command<CommandSourceStack> command = context -> run(new CommandDispatch<>(context));
            chain.getLast().executes(command);
            optional.forEach(argument -> argument.executes(command));
            chain.addAll(optional);
        }
        // Linked from the end: then() takes each child as it is built at that moment.
        for (int i = chain.size() - 1; i > 0; i--) {
            chain.get(i - 1).then(chain.get(i));
        }
        children.forEach(child -> literal.then(child.node()));
        return literal;
    }

    /**
     * Fills one command in place: the result of each call may be dropped.
     */
    public static final class SubCommandBuilder<T extends Plugin> {

        private final SubCommand<T> command;

        private SubCommandBuilder(SubCommand<T> command) {
            this.command = command;
        }

        /** Other senders get a refusal instead of the handler. */
        public @NotNull SubCommandBuilder<T> playerOnly() {
            command.playerOnly = true;
            return this;
        }

        public @NotNull SubCommandBuilder<T> permission(@NotNull String permission) {
            command.setPermission(permission);
            return this;
        }

        public @NotNull SubCommandBuilder<T> addRequiredArgument(@NotNull String name, @NotNull ArgumentType<?> type) {
            command.addRequiredArgument(Commands.argument(name, type));
            return this;
        }

        public @NotNull SubCommandBuilder<T> addSubCommand(@NotNull SubCommand<T> child) {
            command.addSubCommand(child);
            return this;
        }

        public @NotNull SubCommandBuilder<T> executes(@NotNull Function<CommandDispatch<T>, CommandResultType> handler) {
            command.executor = handler;
            return this;
        }

        public @NotNull SubCommand<T> build() {
            return command;
        }
    }
}
