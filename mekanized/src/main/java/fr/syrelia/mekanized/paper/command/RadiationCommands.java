/*
 * Builds the `/mekanized radiation` command tree. The admin sub-commands `add`, `clear` and
 * `sources` change or list the shared source map held by Radiation, and `level` reports the
 * per-hour level where the caller stands. `dose` reads or changes a player's accrued dose. A bare
 * sieverts argument on the root behaves like `add`, with the admin check done at run time. Dose
 * input is parsed and checked on the command thread, then the read or write is handed to the
 * target player's scheduler. All sub-commands colour values through the same severity mapping.
 */
package fr.syrelia.mekanized.paper.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import fr.syrelia.machineengine.api.player.MachinePlayer;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedPlayers;
import fr.syrelia.mekanized.libs.paperdispatch.command.CommandDispatch;
import fr.syrelia.mekanized.libs.paperdispatch.command.CommandResultType;
import fr.syrelia.mekanized.libs.paperdispatch.command.SubCommand;
import fr.syrelia.mekanized.machine.Radiation;
import fr.syrelia.mekanized.paper.PaperWorld;

import io.papermc.paper.command.brigadier.Commands;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * {@code /mekanized radiation} and its sub-commands.
 */
final class RadiationCommands {

    /** The permission to read the radiation level and one's own dose. */
    static final String SEE = "mekanized.radiation.dose";

    /**
     * Sent back whenever dose input is rejected: a non-player calling with no arguments, an
     * unknown action, or a missing or bad amount.
     */
    private static final String DOSE_USAGE =
            "Usage: /mekanized radiation dose [<player> [set <Sv> | add <Sv> | clear]]";

    private RadiationCommands() {}

    /**
     * The root sets no permission in this builder, so players who hold only SEE can still reach
     * `level` and `dose`. For that reason the root's own execution checks the admin permission
     * itself instead of through the builder.
     */
    static SubCommand<Plugin> command(final Plugin plugin) {
        return SubCommand.builder(plugin, "radiation")
                .addSubCommand(SubCommand.builder(plugin, "add")
                        .permission("machineengine.admin")
                        .addRequiredArgument("sieverts", DoubleArgumentType.doubleArg(0))
                        .executes(RadiationCommands::release)
                        .build())
                .addSubCommand(SubCommand.builder(plugin, "clear")
                        .permission("machineengine.admin")
                        .executes(dispatch -> {
                            // The size is read before the clear so the message reports how many
                            // were removed; read afterwards it would always be 0.
                            final int cleared = Radiation.sources().size();
                            Radiation.sources().clear();
                            dispatch.getSender().sendMessage(Component.text(
                                    "Removed " + cleared + " radiation source(s).", NamedTextColor.GREEN));
                            return CommandResultType.SUCCESS;
                        })
                        .build())
                .addSubCommand(SubCommand.builder(plugin, "sources")
                        .permission("machineengine.admin")
                        .executes(RadiationCommands::sources)
                        .build())
                .addSubCommand(SubCommand.builder(plugin, "level")
                        .permission(SEE)
                        .executes(RadiationCommands::level)
                        .build())
                .addSubCommand(new DoseCommand(plugin))
                .addRequiredArgument("sieverts", DoubleArgumentType.doubleArg(0))
                .executes(dispatch -> dispatch.getSender().hasPermission("machineengine.admin")
                        ? release(dispatch)
                        : denied(dispatch))
                .build();
    }

    /**
     * The command location is turned into its block, so fractional coordinates are floored to the
     * block position. The argument's lower bound of 0 keeps the released amount non-negative, and
     * it is reported as a per-hour rate.
     */
    private static CommandResultType release(final CommandDispatch<Plugin> dispatch) {
        final Location at = dispatch.getLocation();
        final double sieverts = dispatch.getArgument("sieverts", Double.class);
        Radiation.release(PaperWorld.position(at.getBlock()), sieverts);
        dispatch.getSender().sendMessage(Component.text(
                "Released " + Radiation.format(sieverts, "/h") + " at "
                        + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + ".",
                NamedTextColor.GREEN));
        return CommandResultType.SUCCESS;
    }

    private static CommandResultType sources(final CommandDispatch<Plugin> dispatch) {
        // The entries are copied into a new list so sorting does not reorder or touch the live
        // source map.
        final List<Map.Entry<WorldPosition, Double>> ranked =
                new ArrayList<>(Radiation.sources().entrySet());
        // The values are sorted in descending order, so sources at 3.0, 0.5 and 12.0 are listed as
        // 12.0, 3.0, 0.5.
        ranked.sort(Map.Entry.<WorldPosition, Double>comparingByValue(Comparator.reverseOrder()));
        final CommandSender sender = dispatch.getSender();
        sender.sendMessage(Component.text(ranked.size() + " radiation source(s)"
                        + (ranked.isEmpty() ? "." : ", strongest first:"), NamedTextColor.GOLD));
        // A cap keeps a huge leak from flooding chat.
        for (final Map.Entry<WorldPosition, Double> entry : ranked.subList(0, Math.min(20, ranked.size()))) {
            final WorldPosition at = entry.getKey();
            sender.sendMessage(Component.text("  " + at.world().asString() + " "
                            + at.position().x() + " " + at.position().y() + " " + at.position().z() + ": ",
                            NamedTextColor.GRAY)
                    .append(Component.text(Radiation.format(entry.getValue(), "/h"),
                            color(entry.getValue()))));
        }
        // With 27 sources, 20 lines are printed and then "… and 7 more".
        if (ranked.size() > 20) {
            sender.sendMessage(Component.text("  … and " + (ranked.size() - 20) + " more",
                    NamedTextColor.DARK_GRAY));
        }
        return CommandResultType.SUCCESS;
    }

    /**
     * A location without a world fails silently, with no message to the sender.
     */
    private static CommandResultType level(final CommandDispatch<Plugin> dispatch) {
        final Location to = dispatch.getLocation();
        if (to.getWorld() == null) {
            return CommandResultType.FAILURE;
        }
        // The world's namespaced key is rebuilt as an Adventure Key. The level is sampled one
        // block above the location's y, not at the feet.
        final double sieverts = Radiation.levelAt(Key.key(to.getWorld().getKey().asString()),
                to.getX(), to.getY() + 1.0, to.getZ());
        // Severity is judged on the per-hour level shown, as the source list colours its values.
        dispatch.getSender().sendMessage(Component.text("Radiation here: ", NamedTextColor.GRAY)
                .append(Component.text(Radiation.format(sieverts, "/h"),
                        color(sieverts))));
        return CommandResultType.SUCCESS;
    }

    /**
     * This denial is shared by the root's bare release and by the dose permission check, and both
     * return FAILURE.
     */
    private static CommandResultType denied(final CommandDispatch<Plugin> dispatch) {
        dispatch.getSender().sendMessage(Component.text("You may not do that.", NamedTextColor.RED));
        return CommandResultType.FAILURE;
    }

    /**
     * A player's accrued dose: with {@link RadiationCommands#SEE} a player reads their own; with
     * {@code machineengine.admin} anyone's can be read or changed.
     */
    private static final class DoseCommand extends SubCommand<Plugin> {

        DoseCommand(final Plugin plugin) {
            super(plugin, "dose");
            setPermission(SEE);
            // The whole tail is one greedy string, so Brigadier does not check the player, action
            // or amount; perform parses them itself. Suggestions are offered only to admins.
            addOptionalArgument(Commands.argument("arguments",
                            StringArgumentType.greedyString())
                    .suggests((context, builder) -> {
                        if (!context.getSource().getSender()
                                .hasPermission("machineengine.admin")) {
                            return builder.buildFuture();
                        }
                        final String typed = builder.getRemaining();
                        // The -1 limit keeps a trailing empty token. After "Steve " the tokens are
                        // ["Steve", ""], so suggestions move on to the action slot.
                        final String[] tokens = typed.split(" ", -1);
                        // The prefix is everything before the word being typed. For "Steve a",
                        // prefix is "Steve " and last is "a", which suggests "Steve add"; the
                        // match ignores case.
                        final String prefix = typed.substring(0, typed.length() - tokens[tokens.length - 1].length());
                        final String last = tokens[tokens.length - 1].toLowerCase(Locale.ROOT);
                        // One token suggests online player names and two suggest actions. Beyond
                        // that nothing is suggested, because the amount is free-form.
                        final List<String> options = switch (tokens.length) {
                            case 1 -> Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
                            case 2 -> List.of("set", "add", "clear");
                            default -> List.of();
                        };
                        options.stream()
                                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(last))
                                .forEach(option -> builder.suggest(prefix + option));
                        return builder.buildFuture();
                    }));
        }

        @Override
        protected CommandResultType perform(final CommandDispatch<Plugin> dispatch) {
            final CommandSender sender = dispatch.getSender();
            // The optional tail reads `<player> [action [amount]]`.
            final String arguments = dispatch.getOptionalArgument("arguments",
                            String.class)
                    .orElse("").trim();
            // The tail is trimmed first, so an absent or blank tail gives a single empty token,
            // which means the sender's own dose. Runs of spaces count as one separator.
            final String[] tokens = arguments.split(" +");
            final boolean self = tokens[0].isEmpty();
            // A non-player with no arguments has no dose of its own, so only the usage is sent.
            if (self && !(dispatch.getExecutor() instanceof Player)) {
                sender.sendMessage(Component.text(DOSE_USAGE, NamedTextColor.RED));
                return CommandResultType.FAILURE;
            }
            final Player target = self ? (Player) dispatch.getExecutor() : Bukkit.getPlayerExact(tokens[0]);
            if (target == null) {
                sender.sendMessage(Component.text(tokens[0] + " is not online.", NamedTextColor.RED));
                return CommandResultType.FAILURE;
            }
            final String action = tokens.length > 1 ? tokens[1].toLowerCase(Locale.ROOT) : "show";
            // A non-admin passes only when showing their own dose. Any other target or any action
            // other than show needs the admin permission.
            if (!(target.equals(sender) && action.equals("show"))
                    && !sender.hasPermission("machineengine.admin")) {
                return denied(dispatch);
            }
            Double amount = null;
            // `set` needs a finite amount that is not negative. `add` accepts negatives, which
            // `apply` floors at zero. A missing, unparsable, NaN or infinite amount fails with the
            // usage message.
            if (action.equals("set") || action.equals("add")) {
                try {
                    amount = tokens.length > 2 ? Double.parseDouble(tokens[2]) : null;
                } catch (final NumberFormatException ignored) {
                    amount = null;
                }
                if (amount == null || !Double.isFinite(amount) || (action.equals("set") && amount < 0)) {
                    sender.sendMessage(Component.text(DOSE_USAGE, NamedTextColor.RED));
                    return CommandResultType.FAILURE;
                }
            } else if (!action.equals("show") && !action.equals("clear")) {
                sender.sendMessage(Component.text(DOSE_USAGE, NamedTextColor.RED));
                return CommandResultType.FAILURE;
            }
            // The amount is copied into a final local so the scheduled lambda can capture it.
            final Double change = amount;
            // The player's data is read and written on the target's own scheduler.
            PaperWorld.scheduler().run(target, () -> apply(sender, target, action, change), null);
            return CommandResultType.SUCCESS;
        }

        /**
         * Runs on {@code target}'s scheduler.
         */
        private static void apply(final CommandSender sender, final Player target,
                                  final String action, final @Nullable Double amount) {
            // If the target's data is not loaded, the action is dropped and the sender is told.
            final MachinePlayer data = MekanizedPlayers.of(target).orElse(null);
            if (data == null) {
                sender.sendMessage(Component.text(
                        "The data of " + target.getName() + " is not loaded yet.", NamedTextColor.RED));
                return;
            }
            // Each branch yields the dose after its action, so the message shows the resulting
            // value. For example, `add -5` on a dose of 2.0 stores and shows 0.
            final double now = switch (action) {
                case "set" -> {
                    data.set(MekanizedPlayers.RADIATION_DOSE, amount);
                    yield amount;
                }
                case "add" -> data.update(MekanizedPlayers.RADIATION_DOSE,
                        old -> Math.max(0, old + amount));
                case "clear" -> {
                    data.reset(MekanizedPlayers.RADIATION_DOSE);
                    yield 0;
                }
                default -> data.get(MekanizedPlayers.RADIATION_DOSE);
            };
            // The message says "Your" when the sender targeted themselves, and otherwise uses the
            // target's name in the possessive.
            final String who = target.equals(sender) ? "Your" : target.getName() + "'s";
            sender.sendMessage(Component.text(who + " radiation dose"
                            + (action.equals("show") ? ": " : " is now "), NamedTextColor.GRAY)
                    .append(Component.text(Radiation.format(now, ""), color(now))));
        }
    }

    /**
     * Maps Radiation's severity buckets to green, yellow or red. Because a switch expression with
     * no default must be exhaustive, these three cases cover every severity value.
     */
    private static NamedTextColor color(final double sieverts) {
        return switch (Radiation.severity(sieverts)) {
            case LOW -> NamedTextColor.GREEN;
            case MEDIUM -> NamedTextColor.YELLOW;
            case HIGH -> NamedTextColor.RED;
        };
    }
}
