/*
 * A check that decides, from the owning plugin and a Paper command source, whether a command's
 * requirement holds.
 */
package fr.syrelia.mekanized.libs.paperdispatch.requirement;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public interface CommandRequirement<T extends Plugin> {
    boolean isMet(@NotNull T plugin, @NotNull CommandSourceStack source);
}
