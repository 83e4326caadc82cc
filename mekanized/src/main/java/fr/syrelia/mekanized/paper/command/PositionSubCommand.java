/*
 * Wraps a Handler as a sub-command that requires the admin permission and ends with an optional
 * position and an optional world. The constructor adds any required before-arguments first, then
 * the optional position and world. perform resolves them with the PLACEMENT default and fails if
 * nothing can be resolved. Otherwise it schedules the handler on the scheduler for the target
 * location and returns SUCCESS at once, before the handler has run.
 */
package fr.syrelia.mekanized.paper.command;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import fr.syrelia.machineengine.api.paper.PositionArguments;
import fr.syrelia.mekanized.libs.paperdispatch.command.CommandDispatch;
import fr.syrelia.mekanized.libs.paperdispatch.command.CommandResultType;
import fr.syrelia.mekanized.libs.paperdispatch.command.SubCommand;
import fr.syrelia.mekanized.paper.PaperWorld;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Sub-command ending with optional position and world arguments, restricted to the
 * {@code machineengine.admin} permission.
 */
final class PositionSubCommand extends SubCommand<Plugin> {

    static final String ADMIN = "machineengine.admin";

    /**
     * Implemented by the debug commands. It receives the command context so it can reply to the
     * sender, plus the resolved world and block coordinates.
     */
    @FunctionalInterface
    interface Handler {
        void run(@NotNull CommandContext<CommandSourceStack> context, @NotNull World world, int x, int y, int z);
    }

    private final Handler handler;

    /** Any {@code before} argument stands between the sub-command key and the position. */
    @SafeVarargs
    PositionSubCommand(Plugin plugin, String name, Handler handler,
                       ArgumentBuilder<CommandSourceStack, ?>... before) {
        super(plugin, name);
        this.handler = handler;
        setPermission(ADMIN);
        for (ArgumentBuilder<CommandSourceStack, ?> argument : before) {
            addRequiredArgument(argument);
        }
        addOptionalArgument(PositionArguments.positionArgument());
        addOptionalArgument(PositionArguments.worldArgument());
    }

    @Override
    protected @NotNull CommandResultType perform(@NotNull CommandDispatch<Plugin> dispatch) {
        CommandContext<CommandSourceStack> context = dispatch.getContext();
        PositionArguments.Position at = PositionArguments.resolve(context, PositionArguments.Default.PLACEMENT);
        // A null position means it could not be resolved; FAILURE is returned and no handler is
        // scheduled.
        if (at == null) {
            return CommandResultType.FAILURE;
        }
        // The handler runs on the region owning the target position, not the sender's.
        PaperWorld.scheduler().run(new Location(at.world(), at.x(), at.y(), at.z()),
            () -> handler.run(context, at.world(), at.x(), at.y(), at.z()));
        // SUCCESS only means the handler was scheduled. The handler reports its own outcome
        // through replies or the log.
        return CommandResultType.SUCCESS;
    }
}
