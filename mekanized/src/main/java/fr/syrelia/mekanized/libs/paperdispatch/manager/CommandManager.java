package fr.syrelia.mekanized.libs.paperdispatch.manager;

import com.mojang.brigadier.tree.LiteralCommandNode;

import fr.syrelia.mekanized.libs.paperdispatch.command.BaseCommand;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Registers a plugin's commands with the server's command tree each time the server builds it.
 */
public final class CommandManager<T extends Plugin> {

    private final T plugin;
    private final List<BaseCommand<? super T>> pending = new ArrayList<>();
    /** Each registered command with its tree, built once at flush. */
    private final Map<BaseCommand<? super T>, LiteralCommandNode<CommandSourceStack>> registered = new LinkedHashMap<>();
    private boolean hooked;

    public CommandManager(@NotNull T plugin) {
        this.plugin = plugin;
    }

    /** Registered at the next {@link #flushRegistrations()}. */
    public void trackCommand(@NotNull BaseCommand<? super T> command) {
        pending.add(command);
    }

    /**
     * Builds the tracked commands and hands them to the server; call it from onEnable.
     */
    public void flushRegistrations() {
        pending.forEach(command -> registered.put(command, command.build()));
        pending.clear();
        if (!hooked) {
            hooked = true;
            plugin.getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> registered.forEach(
                    (command, node) -> event.registrar().register(node, command.getDescription(), List.of())));
        }
    }

    /**
     * Drops every command of {@code owner}, so the server's next command tree leaves them out.
     */
    public void unregisterAll(@NotNull Plugin owner) {
        pending.removeIf(command -> command.getPlugin() == owner);
        registered.keySet().removeIf(command -> command.getPlugin() == owner);
    }
}
