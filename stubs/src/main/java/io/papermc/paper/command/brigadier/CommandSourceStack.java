// Stand-in for Paper (io.papermc.paper.command.brigadier): the members Mekanized calls.
package io.papermc.paper.command.brigadier;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.Nullable;

public interface CommandSourceStack {
    CommandSender getSender();

    Location getLocation();

    @Nullable Entity getExecutor();
}
