package fr.syrelia.mekanized.libs.paperdispatch.command;

import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top-level command, registered with the server through a CommandManager.
 */
public abstract class BaseCommand<T extends Plugin> extends SubCommand<T> {

    private @Nullable String description;

    protected BaseCommand(@NotNull T plugin, @NotNull String name) {
        super(plugin, name);
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public @Nullable String getDescription() {
        return description;
    }

    /** The whole tree, built from the sub-commands added so far. */
    public @NotNull LiteralCommandNode<CommandSourceStack> build() {
        return node().build();
    }
}
