// Stand-in for Paper (org.bukkit.command): the members Mekanized calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.NotNull;

/** Who runs a command: the console or a player. */
public interface CommandSender extends Audience {

    String getName();

    void sendMessage(String message);

    @Override
    void sendMessage(@NotNull Component message);

    @Override
    void sendActionBar(@NotNull Component message);

    boolean hasPermission(String permission);
}
