// Stand-in for Paper (io.papermc.paper.command.brigadier): the members Mekanized calls.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface Commands {
    static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Adds the command under its name and each alias. */
    void register(LiteralCommandNode<CommandSourceStack> node, @Nullable String description, Collection<String> aliases);
}
