/*
 * Registers click handlers for multiblock member blocks and the turbine rotor, and supplies item
 * behaviors for the configurator, installer and turbine blade items. A plain click on a member
 * block opens the menu of the formed structure through its anchor machine, and an empty-handed
 * sneak-click on the rotor takes out a blade. The configurator first tries to cycle a port mode,
 * then cycles transport sides when no machine stands at the block, and otherwise opens a side menu
 * chosen from the machine's port groups. Blade insertion and removal each run in one outer
 * transaction on the rotor's "blades" storage and then show the stored total on the action bar.
 * Installer items go through the private install helper, which replaces the machine block with its
 * upgraded type.
 */
package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.item.MachineTool;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.multiblock.MultiblockStructure;
import fr.syrelia.machineengine.api.multiblock.Multiblocks;
import fr.syrelia.machineengine.api.network.TransportSideMode;
import fr.syrelia.machineengine.api.paper.MachineBlocks;
import fr.syrelia.machineengine.api.paper.MachineInteractions;
import fr.syrelia.machineengine.api.paper.MachineMenus;
import fr.syrelia.machineengine.api.paper.PaperItemBehavior;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.LogisticsMachines;
import fr.syrelia.mekanized.multiblock.MultiblockMachines;
import fr.syrelia.mekanized.multiblock.ReactorMachines;
import fr.syrelia.mekanized.paper.menu.SideMenus;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Wires the configurator block interactions: opening a formed structure from its member blocks
 * and taking blades back out of a turbine rotor.
 */
public final class PaperConfigurator {
    /**
     * Every block key used in any multiblock shape, merged so that keys shared by several types
     * appear once; built once when the class initializes. Machine type keys are checked against
     * this same set, so a machine counts as a member only when its type key equals one of these
     * block keys.
     */
    private static final Set<Key> MEMBERS = MultiblockMachines.TYPES.stream()
        .flatMap(t -> t.shape().blocks().stream())
        .collect(Collectors.toUnmodifiableSet());

    private PaperConfigurator() {
    }

    public static void install() {
        // One shared handler for all member keys; a sneaking click returns false before any
        // lookup, so it is not claimed here.
        MachineInteractions.Interaction member = new MachineInteractions.Interaction() {
            public boolean use(MachineInteractions.Click click) {
                return !click.sneaking() && openStructure(click.player(), click.block());
            }
        };
        // Uses the set already filled at class initialization.
        MEMBERS.forEach(id -> MachineInteractions.register(id, member));

        // taking a blade back out of the rotor: an empty-handed sneak-click gives one to the player
        MachineInteractions.register(MekanizedContent.key("turbine_rotor"), new MachineInteractions.Interaction() {
            // Short-circuit order means takeBlade runs only for a sneaking click with an empty
            // hand; a click holding a blade is left to BladeBehavior.
            public boolean use(MachineInteractions.Click click) {
                return click.sneaking() && click.item().isEmpty() && takeBlade(click.player(), click.block());
            }
        });
    }

    /**
     * The configurator: cycles a multiblock port's mode, cycles a transport side, or opens a
     * machine's side configuration menu.
     */
    public static final class ConfiguratorBehavior extends PaperItemBehavior implements MachineTool {
        /**
         * The factory ignores its arguments; the behavior keeps no state.
         */
        public static final ItemBehaviorFactory<ConfiguratorBehavior> FACTORY =
            (pack, path, id, section) -> new ConfiguratorBehavior();

        @Override
        protected boolean use(Use use) {
            // A click in the air carries no block and is not handled.
            Block block = use.block();
            if (block == null) {
                return false;
            }
            Player player = use.player();
            MachineBlocks blocks = MachineBlocks.current();
            WorldPosition position = PaperWorld.position(block);
            MachineInstance machine = PaperWorld.machine(position);

            // a multiblock port cycles through its modes
            if (machine != null && !use.sneaking() && cyclePortMode(player, machine)) {
                return true;
            }

            // With no machine here, only transport cycling remains; it needs the block service, so
            // a null MachineBlocks leaves the click unhandled.
            if (machine == null) {
                return blocks != null && cycleTransport(player, blocks, block, position, use.face());
            }
            // Reached only when port cycling did not apply; a sneaking click on any machine is
            // left unhandled, since port cycling is skipped while sneaking.
            if (use.sneaking()) {
                return false;
            }
            // the side configuration menu matching the port groups of this machine
            MachineMenus menus = MachineMenus.current();
            // Distinct, non-null port group names; ports without a group add nothing.
            Set<String> groups = new HashSet<>();
            machine.type().ports().forEach(port -> {
                if (port.group() != null) {
                    groups.add(port.group());
                }
            });
            // Null when SideMenus has no menu for this set of groups.
            String menu = SideMenus.sideMenuFor(groups);
            // The open call is tried only when both the service and a menu name exist; any failure
            // gives the same red message.
            if (menus == null || menu == null || !menus.open(player, machine.position(), menu)) {
                player.sendActionBar(Component.text("No side configuration menu", NamedTextColor.RED));
            }
            // The click counts as handled even when no menu opened, so the message is the only
            // result.
            return true;
        }
    }

    /**
     * Installer items: right-clicking a machine upgrades it to the installer's tier in place,
     * consuming one installer outside creative mode.
     */
    public static final class InstallerBehavior extends PaperItemBehavior implements MachineTool {
        /**
         * Each installer item gets its tier from the "tier" key of its configuration section.
         */
        public static final ItemBehaviorFactory<InstallerBehavior> FACTORY =
            (pack, path, id, section) -> new InstallerBehavior(section.getNonEmptyString("tier"));

        private final String tier;

        private InstallerBehavior(String tier) {
            this.tier = tier;
        }

        @Override
        protected boolean use(Use use) {
            // A missing block or a block without a machine leaves the click unhandled.
            MachineInstance machine = use.block() == null ? null : PaperWorld.machine(use.block());
            if (machine == null) {
                return false;
            }
            // The block service may be null here; install reports that as a busy machine.
            install(use.player(), use.item(), MachineBlocks.current(), machine, tier);
            return true;
        }
    }

    /**
     * Turbine blades: right-clicking a turbine rotor inserts one blade; the stored blades show on
     * the action bar.
     */
    public static final class BladeBehavior extends PaperItemBehavior implements MachineTool {
        public static final ItemBehaviorFactory<BladeBehavior> FACTORY =
            (pack, path, id, section) -> new BladeBehavior();

        @Override
        protected boolean use(Use use) {
            // Only a turbine rotor machine accepts blades; any other block leaves the click
            // unhandled.
            MachineInstance rotor = rotor(use.block());
            if (rotor == null) {
                return false;
            }
            MachineContext context = rotor.context();
            ResourceHandler storage = context.storage("blades");
            try (Transaction tx = context.transactions().openOuter()) {
                // Inserts exactly one unit of the held item's variant and commits only if the
                // whole unit was accepted; otherwise the transaction closes uncommitted.
                if (storage.insert(PaperItems.toResource(use.item()).variant(), 1L, tx) == 1L) {
                    tx.commit();
                    // The held stack shrinks only after the commit, and never in creative mode.
                    if (use.player().getGameMode() != GameMode.CREATIVE) {
                        use.item().setAmount(use.item().getAmount() - 1);
                    }
                }
            }
            // Shown whether or not the insert succeeded, so a full rotor still reports its count.
            showBlades(use.player(), storage);
            return true;
        }
    }

    /** Cycles the mode of a multiblock port; false when the machine is not a port with modes. */
    private static boolean cyclePortMode(Player player, MachineInstance member) {
        // Only machines whose type is a multiblock member can be ports.
        Key type = member.inspect().type();
        if (!MEMBERS.contains(type)) {
            return false;
        }
        // Modes are looked up by the key's value alone; the induction port has a fixed two-mode
        // list, and a type without modes yields null.
        List<String> modes = type.value().equals("induction_port") ? List.of("input", "output") : ReactorMachines.MODES.get(type.value());
        if (modes == null) {
            return false;
        }
        MachineContext context = member.context();
        String current = context.get(MultiblockMachines.PORT_MODE);
        // indexOf gives -1 for a null or unknown current mode, so the cycle restarts at the first
        // mode; with ["input", "output"] and "output" stored, (1 + 1) % 2 = 0 picks "input".
        String mode = modes.get((modes.indexOf(current) + 1) % modes.size());
        context.set(MultiblockMachines.PORT_MODE, mode);
        // Wakes the port after the new mode is stored so that it sees the change.
        member.wake(WakeReason.CONFIG_CHANGED);
        // Underscores become spaces, for example "induction port: output".
        player.sendActionBar(Component.text(type.value().replace('_', ' ') + ": ", NamedTextColor.GRAY)
            .append(Component.text(mode.replace('_', ' '), NamedTextColor.YELLOW)));
        return true;
    }

    /** Cycles the clicked side of a transport, or for a container, the transport sides facing it. */
    private static boolean cycleTransport(Player player, MachineBlocks blocks, Block block, WorldPosition position, @Nullable BlockFace face) {
        // A click without a face cannot name a side.
        if (face == null) {
            return false;
        }
        Direction side;
        try {
            // Maps the face by name; a face whose name has no Direction constant, such as a
            // diagonal one, throws and the click is not handled.
            side = Direction.valueOf(face.name());
        } catch (IllegalArgumentException ignored) {
            return false;
        }
        // A null mode means the clicked block has no transport side to cycle.
        TransportSideMode mode = blocks.cycleTransportSide(position, side);
        String what = mode == null ? null : face.name().toLowerCase(Locale.ROOT) + " side of the transport: ";
        // The container branch runs only when the block itself is not a transport.
        if (mode == null && block.getState(false) instanceof Container) {
            // not a transport: cycle the transport sides touching this container
            for (Direction direction : Direction.values()) {
                // Each neighbor is cycled on the side facing back at this block, so every adjacent
                // transport changes once; only the first changed mode is reported.
                WorldPosition neighbor = position.relative(direction);
                TransportSideMode changed = blocks.cycleTransportSide(neighbor, direction.opposite());
                if (changed != null && mode == null) {
                    mode = changed;
                }
            }
            what = "transport side facing this container: ";
        }
        // Neither a transport nor a container with transport neighbors: unhandled.
        if (mode == null) {
            return false;
        }
        player.sendActionBar(Component.text(what, NamedTextColor.GRAY)
            .append(Component.text(describe(mode), NamedTextColor.YELLOW)));
        return true;
    }

    /** Opens the menu of the formed structure containing a member block. */
    private static boolean openStructure(Player player, Block block) {
        // Resolves the machine at the clicked block; non-members leave the click unhandled.
        WorldPosition position = PaperWorld.position(block);
        MachineInstance member = PaperWorld.machine(position);
        if (member == null || !MEMBERS.contains(member.inspect().type())) {
            return false;
        }
        MultiblockStructure structure = Multiblocks.containing(position);
        // The menu belongs to the structure's anchor machine, not to the clicked member.
        MachineInstance anchor = structure == null ? null : PaperWorld.machine(structure.anchor());
        MachineMenus menus = MachineMenus.current();
        if (anchor != null && menus != null) {
            // Opens the anchor's default menu, with no menu name given.
            menus.open(player, anchor.position());
        } else {
            player.sendActionBar(Component.text("Not formed: build a closed box (3 to 18 blocks a side), casings on every edge", NamedTextColor.RED));
        }
        // Handled either way, so a click on an unformed member only shows the hint.
        return true;
    }

    /** The turbine rotor machine at a block, or null. */
    @Nullable
    private static MachineInstance rotor(@Nullable Block block) {
        // Null for a missing block, a block without a machine, or any machine type other than the
        // turbine rotor.
        MachineInstance rotor = block == null ? null : PaperWorld.machine(block);
        return rotor != null && rotor.inspect().type().equals(MekanizedContent.key("turbine_rotor")) ? rotor : null;
    }

    /**
     * Takes one stored blade out of the rotor and gives it to the player, then shows the stored
     * count either way.
     */
    private static boolean takeBlade(Player player, Block block) {
        MachineInstance rotor = rotor(block);
        if (rotor == null) {
            return false;
        }
        MachineContext context = rotor.context();
        ResourceHandler storage = context.storage("blades");
        try (Transaction tx = context.transactions().openOuter()) {
            // Only the first storage view is read, which requires the storage to expose at least
            // one view; an empty view gives no blade to take.
            StorageView held = storage.views().getFirst();
            ResourceVariant blade = held.isEmpty() ? null : held.variant();
            // Takes exactly one unit, and only when the whole unit can be extracted.
            if (blade != null && storage.extract(blade, 1L, tx) == 1L) {
                // The stack is built from the extracted variant before the extraction is
                // committed.
                ItemStack stack = PaperItems.toItemStack(blade, 1);
                tx.commit();
                if (stack != null) {
                    PaperWorld.give(player, stack);
                }
            }
        }
        // Shown whether or not a blade was taken.
        showBlades(player, storage);
        return true;
    }

    private static void showBlades(Player player, ResourceHandler storage) {
        // Sums the amounts over all views; the "/ 2" that follows is fixed text.
        long count = storage.views().stream().mapToLong(StorageView::amount).sum();
        player.sendActionBar(Component.text("Rotor blades: " + count + " / 2", NamedTextColor.YELLOW));
    }

    private static String describe(TransportSideMode mode) {
        // A switch expression over an enum with no default must cover every constant, so a new
        // TransportSideMode constant must get a label here before this compiles.
        return switch (mode) {
            case DEFAULT -> "default (machines in and out, containers filled)";
            case PULL -> "pull (takes from the block)";
            case PUSH -> "push (only fills the block)";
            case NONE -> "none (disconnected)";
        };
    }

    /**
     * Upgrades a machine to the installer's tier by replacing its block; the installer is
     * consumed outside creative mode.
     */
    private static void install(Player player, ItemStack item, @Nullable MachineBlocks blocks, MachineInstance machine, String tier) {
        // Null when the machine's type has no upgrade for this tier; the item is then kept.
        Key next = LogisticsMachines.upgrade(machine.inspect().type(), tier);
        if (next == null) {
            player.sendActionBar(Component.text("This " + tier + " tier installer does not fit this machine", NamedTextColor.RED));
            return;
        }
        // A failed replacement is reported as busy, and the item is consumed only after the block
        // was replaced.
        if (blocks == null || !blocks.replaceBlock(machine.position(), next)) {
            player.sendActionBar(Component.text("The machine is busy; try again", NamedTextColor.RED));
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            item.setAmount(item.getAmount() - 1);
        }
        player.sendActionBar(Component.text("Upgraded to " + next.value().replace('_', ' '), NamedTextColor.GREEN));
    }
}
