/*
 * Registers the /mekanized command tree: a player-only frequency setter, a build branch with one
 * sub-command per multiblock, the radiation commands, and then the debug commands and the engine
 * checks. Running /mekanized or /mekanized build with no sub-command prints a usage line in red
 * and fails.
 */
package fr.syrelia.mekanized.paper.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.syrelia.mekanized.libs.paperdispatch.command.BaseCommand;
import fr.syrelia.mekanized.libs.paperdispatch.command.CommandDispatch;
import fr.syrelia.mekanized.libs.paperdispatch.command.CommandResultType;
import fr.syrelia.mekanized.libs.paperdispatch.command.SubCommand;
import fr.syrelia.mekanized.paper.automation.PaperAutomation;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/// Mekanized's own commands under {@code /mekanized}.
public final class MekanizedCommands extends BaseCommand<Plugin> {
    /**
     * Shown by perform when /mekanized runs without a sub-command.
     */
    private static final String USAGE = "Usage: /mekanized <frequency|build|radiation|test|check-...>";

    public MekanizedCommands(Plugin plugin) {
        super(plugin, "mekanized");
        setDescription("Mekanized commands");

        // playerOnly makes the cast of the sender to Player below hold; the single-word argument
        // is passed on as the frequency name.
        addSubCommand(SubCommand.builder(plugin, "frequency")
                .playerOnly()
                .addRequiredArgument("name", StringArgumentType.word())
                .executes(dispatch -> {
                    PaperAutomation.setFrequency(
                            ((Player) dispatch.getSender()),
                            dispatch.getArgument("name", String.class));
                    return CommandResultType.SUCCESS;
                })
                .build());

        addSubCommand(structures(plugin));

        addSubCommand(RadiationCommands.command(plugin));

        // Debug and check sub-commands are added after the fixed ones, in the order their
        // commands() lists return them.
        new MekanizedDebugCommands(plugin).commands().forEach(this::addSubCommand);

        new EngineCheckCommands(plugin).commands().forEach(this::addSubCommand);
    }

    /// Builds one sub-command per multiblock under {@code /mekanized build};
    /// an optional {@code x y z [world]} argument places it elsewhere than
    /// where the player stands.
    private static SubCommand<Plugin> structures(Plugin plugin) {
        SubCommand.SubCommandBuilder<Plugin> build = SubCommand.builder(plugin, "build")
                .permission("machineengine.admin");
        // One PositionSubCommand per structure key. MekanizedStructures.build returns null on
        // success and otherwise the message to reply with; underscores in the name become spaces
        // in the success reply.
        for (String name : MekanizedStructures.STRUCTURES.keySet()) {
            build.addSubCommand(new PositionSubCommand(
                    plugin,
                    name,
                    (context, world, x, y, z) -> {
                        String problem = MekanizedStructures.build(name, world, x, y, z);
                        reply(context, problem == null
                                ? "mekanized build: " + name.replace('_', ' ') + " built at "
                                + x + " " + y + " " + z
                                : "mekanized build: " + problem);
                    }));
        }
        // Running build without a structure lists every structure key, joined with "|".
        return build.executes(dispatch -> usage(dispatch,
                        "Usage: /mekanized build <" + String.join("|", MekanizedStructures.STRUCTURES.keySet())
                                + "> [<x y z>] [world]"))
                .build();
    }

    @Override
    protected @NotNull CommandResultType perform(@NotNull CommandDispatch<Plugin> dispatch) {
        return usage(dispatch, USAGE);
    }

    /**
     * Sends the message in red and returns FAILURE; both the root and the build usage go through
     * here.
     */
    private static CommandResultType usage(CommandDispatch<Plugin> dispatch, String message) {
        dispatch.getSender().sendMessage(Component.text(message, NamedTextColor.RED));
        return CommandResultType.FAILURE;
    }

    /// Answers a Brigadier command, which has the raw source stack rather than
    /// the dispatch the rest of this class speaks.
    static void reply(CommandContext<CommandSourceStack> context, String message) {
        context.getSource().getSender().sendMessage(message);
    }
}
