/*
 * Defines four right-click item behaviours for machines and blocks. Each is built by a FACTORY
 * from its config section, and its use hands off to a private helper. The configuration card and
 * the formula store an encoded string on the item through ItemData and later apply it to a machine
 * of the same kind. The gauge dropper stores a resource type key and an amount on the item and
 * moves resources through GaugeDropper. The dictionary only reads tags and prints them. Helpers
 * that change a machine call machine.wake with a reason before reporting to the player.
 */
package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.item.MachineTool;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.paper.PaperItemBehavior;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.ConfigurationCard;
import fr.syrelia.mekanized.machine.EjectBehavior;
import fr.syrelia.mekanized.machine.GaugeDropper;
import fr.syrelia.mekanized.machine.UtilityMachines;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/// The item behaviours of the configuration card, the dictionary, the gauge dropper and
/// the formula.
public final class PaperTools {

    private PaperTools() {
    }

    /// The machine at `block`, if any.
    private static @Nullable MachineInstance machine(final @Nullable Block block) {
        // A null block returns null without any lookup, so every behaviour can pass use.block()
        // straight in.
        if (block == null) return null;
        return PaperWorld.machine(block);
    }

    /// Right-click a machine with a configuration card to paste, sneak-click to copy: the
    /// card stores the direction and sides of each of the machine's ports, the eject
    /// setting and the redstone mode, when the machine has them.
    public static final class CardBehavior extends PaperItemBehavior implements MachineTool {

        public static final ItemBehaviorFactory<CardBehavior> FACTORY = (pack, path, id, section) -> new CardBehavior();

        @Override
        protected boolean use(final Use use) {
            // Only machines are handled; any other block or no block returns false.
            final MachineInstance machine = machine(use.block());
            if (machine == null) return false;
            if (use.sneaking()) copy(use.player(), use.item(), machine);
            else paste(use.player(), use.item(), machine);
            return true;
        }
    }

    private static void copy(final Player player, final ItemStack card, final MachineInstance machine) {
        final MachineContext context = machine.context();
        final List<ConfigurationCard.PortSetting> ports = new ArrayList<>();
        // One PortSetting is made for each port the machine type declares, holding the current
        // direction and sides from the context.
        for (final PortDefinition port : machine.type().ports())
            ports.add(new ConfigurationCard.PortSetting(port.id(), context.portDirection(port.id()), context.portSides(port.id())));
        // Eject and redstone are encoded only when the type declares those data keys; otherwise
        // null is stored and paste skips them. The type string is stored so that paste can check
        // the machine kind.
        final String text = ConfigurationCard.encode(machine.inspect().type().asString(), ports,
                has(machine, EjectBehavior.EJECT) ? context.get(EjectBehavior.EJECT) : null,
                has(machine, UtilityMachines.REDSTONE) ? context.get(UtilityMachines.REDSTONE) : null);
        // Writing the field replaces any configuration the card held before.
        ItemData.setString(card, ItemData.Field.CONFIGURATION, text);
        player.sendActionBar(Component.text("Configuration copied", NamedTextColor.GREEN));
    }

    private static void paste(final Player player, final ItemStack card, final MachineInstance machine) {
        // A card that was never used to copy has no CONFIGURATION field and reads as null.
        final String text = ItemData.getString(card, ItemData.Field.CONFIGURATION);
        if (text == null) {
            player.sendActionBar(Component.text("Empty: sneak-right-click a machine to copy it", NamedTextColor.RED));
            return;
        }
        final ConfigurationCard.Card parsed = ConfigurationCard.parse(text);
        // The stored type must equal this machine's type exactly. For example, a card copied from
        // mekanized:crusher and used on any other kind of machine shows "This card holds a
        // crusher" (the key value with underscores turned into spaces) and changes nothing.
        if (!parsed.type().equals(machine.inspect().type().asString())) {
            player.sendActionBar(Component.text("This card holds a " + Key.key(parsed.type()).value().replace('_', ' '),
                    NamedTextColor.RED));
            return;
        }
        final MachineContext context = machine.context();
        // Only this type's port ids are collected, so card settings for ports it lacks are passed
        // over.
        final Set<String> ports = new HashSet<>();
        machine.type().ports().forEach(port -> ports.add(port.id()));
        for (final ConfigurationCard.PortSetting setting : parsed.ports()) {
            if (!ports.contains(setting.port())) continue;
            // Each port has its own try. If setting the sides throws, the direction set just
            // before it stays applied, and the next port is still handled.
            try {
                context.setPortDirection(setting.port(), setting.direction());
                // When sides is null, the machine's current sides are kept.
                if (setting.sides() != null) context.setPortSides(setting.port(), setting.sides());
            } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
                // skip a setting this machine rejects and keep what applies
            }
        }
        // The same rule as in copy applies: a value is set only when the card holds one and this
        // machine declares the key.
        if (parsed.eject() != null && has(machine, EjectBehavior.EJECT)) context.set(EjectBehavior.EJECT, parsed.eject());
        if (parsed.redstone() != null && has(machine, UtilityMachines.REDSTONE)) context.set(UtilityMachines.REDSTONE, parsed.redstone());
        // A single wake after all changes lets the machine react to the new configuration.
        machine.wake(WakeReason.CONFIG_CHANGED);
        player.sendActionBar(Component.text("Configuration pasted", NamedTextColor.GREEN));
    }

    private static boolean has(final MachineInstance machine, final MachineDataKey<?> key) {
        // Keys match by id against the type's declared data, not by object identity.
        return machine.type().data().stream().anyMatch(data -> data.id().equals(key.id()));
    }

    /// Right-click a block to list its id (a machine's own id for machines) and every block
    /// tag it belongs to; with no block, the same for the item in your off hand.
    public static final class DictionaryBehavior extends PaperItemBehavior implements MachineTool {

        public static final ItemBehaviorFactory<DictionaryBehavior> FACTORY = (pack, path, id, section) -> new DictionaryBehavior();

        @Override
        protected boolean use(final Use use) {
            dictionary(use.player(), use.block());
            return true;
        }
    }

    private static void dictionary(final Player player, final @Nullable Block block) {
        // A TreeSet prints the tags sorted and without duplicates.
        final Set<String> tags = new TreeSet<>();
        final String what;
        if (block != null) {
            // For a machine block, the machine type id is shown instead of the block's material
            // key.
            what = blockId(block);
            // Every block tag is tested against the block's material, so a machine lists the tags
            // of the block it is placed as.
            for (final Tag<Material> tag : Bukkit.getTags("blocks", Material.class))
                if (tag.isTagged(block.getType())) tags.add("#" + tag.getKey().asString());
        } else {
            final ItemStack item = player.getInventory().getItemInOffHand();
            // With no block and an empty off hand, only a hint is printed.
            if (item.getType().isAir()) {
                player.sendMessage(Component.text("Right-click a block, or hold an item in your off hand",
                        NamedTextColor.GRAY));
                return;
            }
            // The id comes from PaperItems.idOf, while the tags are tested on the item's material.
            what = PaperItems.idOf(item).asString();
            for (final Tag<Material> tag : Bukkit.getTags("items", Material.class))
                if (tag.isTagged(item.getType())) tags.add("#" + tag.getKey().asString());
        }
        player.sendMessage(Component.text(what, NamedTextColor.YELLOW));
        player.sendMessage(Component.text(tags.isEmpty() ? "No tags" : String.join(", ", tags), NamedTextColor.GRAY));
    }

    private static String blockId(final Block block) {
        final MachineInstance machine = PaperWorld.machine(block);
        return machine != null ? machine.inspect().type().asString() : block.getType().getKey().asString();
    }

    /// A gauge dropper: right-click a machine to take a resource from it, up to the
    /// dropper's capacity, sneak-click to put it back. Sneak-clicking anything else empties it.
    public static final class DropperBehavior extends PaperItemBehavior implements MachineTool {

        /**
         * Capacity is read from the config key "capacity", defaults to
         * GaugeDropper.DEFAULT_CAPACITY, and is raised to at least 1, so 0 or -5 gives a capacity
         * of 1.
         */
        public static final ItemBehaviorFactory<DropperBehavior> FACTORY = (pack, path, id, section) ->
                new DropperBehavior(Math.max(1L, section.getLong("capacity", GaugeDropper.DEFAULT_CAPACITY)));

        private final long capacity;

        private DropperBehavior(final long capacity) {
            this.capacity = capacity;
        }

        public long capacity() {
            return capacity;
        }

        @Override
        protected boolean use(final Use use) {
            final Player player = use.player();
            final MachineInstance machine = machine(use.block());
            // When the target is not a machine, a sneak-click clears the dropper and says
            // "Emptied", while a plain click only shows the hint.
            if (machine == null) {
                if (use.sneaking()) setDropper(use.item(), null, 0);
                player.sendActionBar(Component.text(use.sneaking() ? "Emptied" : "Right-click a machine",
                        NamedTextColor.GRAY));
            } else if (use.sneaking()) putBack(player, use.item(), machine);
            else take(player, use.item(), machine, capacity);
            return true;
        }
    }

    private static @Nullable ResourceType dropperType(final ItemStack dropper) {
        final String key = ItemData.getString(dropper, ItemData.Field.DROPPER_TYPE);
        if (key == null) return null;
        // A stored key that is missing from the resource-type registry also gives null, the same
        // result as no key.
        return MachineEngine.get().registries().registry(Registries.RESOURCE_TYPE).get(Key.key(key)).orElse(null);
    }

    private static long dropperAmount(final ItemStack dropper) {
        return ItemData.getLong(dropper, ItemData.Field.DROPPER_AMOUNT);
    }

    private static void setDropper(final ItemStack dropper, final @Nullable ResourceType type, final long amount) {
        // A null type or a non-positive amount clears both fields, so a type is never stored
        // alongside 0. For example, putting back all 500 mB of 500 also removes the type.
        final boolean empty = type == null || amount <= 0;
        ItemData.setString(dropper, ItemData.Field.DROPPER_TYPE, empty ? null : type.key().asString());
        ItemData.setLong(dropper, ItemData.Field.DROPPER_AMOUNT, empty ? 0 : amount);
    }

    /// Takes from `machine` what fits in the dropper, of the held resource if it holds one,
    /// and adds it to the dropper.
    private static void take(final Player player, final ItemStack dropper, final MachineInstance machine, final long capacity) {
        final ResourceType held = dropperType(dropper);
        // the room left tells a full dropper from a machine with nothing to take
        final long room = capacity - dropperAmount(dropper);
        // GaugeDropper.take receives the held type (null when the dropper is empty), the current
        // amount and the capacity; a null result is reported as a failure.
        final GaugeDropper.Taken taken = GaugeDropper.take(machine.context(), machine.inspect().storages(),
                held, dropperAmount(dropper), capacity);
        if (taken != null) {
            // The taken amount is added to what was held. For example, with 300 held, a capacity
            // of 1000 and 700 taken, the dropper stores 1000; on the next click room is 0, so "The
            // dropper is full" is shown.
            setDropper(dropper, taken.type(), dropperAmount(dropper) + taken.amount());
            machine.wake(WakeReason.RESOURCE_EXTRACTED);
            // Locale.ROOT keeps the grouping separator a comma, as in "Took 1,000 mB".
            player.sendActionBar(Component.text(String.format(Locale.ROOT, "Took %,d mB", taken.amount()),
                    NamedTextColor.GREEN));
        } else player.sendActionBar(Component.text(room <= 0 ? "The dropper is full" : "Nothing to take",
                NamedTextColor.RED));
    }

    /// Pushes the dropper's content back into `machine`.
    private static void putBack(final Player player, final ItemStack dropper, final MachineInstance machine) {
        final ResourceType held = dropperType(dropper);
        final long amount = dropperAmount(dropper);
        // When the dropper is empty or its type is unknown, the machine is not touched.
        if (held == null || amount <= 0) {
            player.sendActionBar(Component.text("The dropper is empty", NamedTextColor.RED));
            return;
        }
        // Only the machine's storage ids are passed, and the call returns how much went in.
        final long given = GaugeDropper.putBack(machine.context(),
                machine.inspect().storages().keySet(), held, amount);
        if (given > 0) {
            // The rest stays in the dropper: putting in 400 of 700 leaves 300 of the same type.
            setDropper(dropper, held, amount - given);
            machine.wake(WakeReason.RESOURCE_INSERTED);
            player.sendActionBar(Component.text(String.format(Locale.ROOT, "Put in %,d mB", given), NamedTextColor.GREEN));
        } else player.sendActionBar(Component.text("The machine takes none of it", NamedTextColor.RED));
    }

    // === formula ======================================================================

    /// A formula: sneak-right-click a formulaic [assemblicator][MekanizedContent] to record
    /// its pattern, right-click one with an empty pattern to set it - like a configuration
    /// card, but for the pattern, which [the card](CardBehavior) does not copy.
    public static final class FormulaBehavior extends PaperItemBehavior implements MachineTool {

        public static final ItemBehaviorFactory<FormulaBehavior> FACTORY = (pack, path, id, section) -> new FormulaBehavior();

        @Override
        protected boolean use(final Use use) {
            final MachineInstance machine = machine(use.block());
            // Only the formulaic assemblicator type is handled; any other block returns false.
            if (machine == null || !machine.inspect().type().equals(MekanizedContent.key("formulaic_assemblicator"))) return false;
            formula(use.player(), use.item(), machine);
            return true;
        }
    }

    private static void formula(final Player player, final ItemStack formula, final MachineInstance machine) {
        final MachineContext context = machine.context();
        // The pattern storage's views are copied in slot order, and both recording and setting
        // read this copy.
        final List<StorageView> pattern = new ArrayList<>(context.storage("pattern").views());
        Base64.Encoder encoder = Base64.getEncoder();
        // The mode is chosen by the player's sneak state at the moment of the click.
        if (player.isSneaking()) {
            // The slots, in order, one item each (blank where empty): the pattern needs no
            // quantity.
            final List<String> cells = new ArrayList<>();
            boolean any = false;
            for (final StorageView cell : pattern) {
                // Each filled slot becomes a one-item stack, serialized to bytes and then to
                // Base64. Since Base64 uses no commas, joining with "," stays unambiguous: three
                // slots with only the middle one filled record as ",<item>,".
                final ItemStack stack = cell.isEmpty() ? null : PaperItems.toItemStack(cell.variant(), 1);
                cells.add(stack == null ? "" : encoder.encodeToString(stack.serializeAsBytes()));
                any |= stack != null;
            }
            // A pattern with every slot empty is refused, so no blank formula is ever written.
            if (!any) {
                player.sendActionBar(Component.text("The assemblicator has no pattern", NamedTextColor.RED));
                return;
            }
            ItemData.setString(formula, ItemData.Field.FORMULA, String.join(",", cells));
            player.sendActionBar(Component.text("Pattern recorded", NamedTextColor.GREEN));
            return;
        }
        final String encoded = ItemData.getString(formula, ItemData.Field.FORMULA);
        if (encoded == null) {
            player.sendActionBar(Component.text("Blank: sneak-right-click an assemblicator to record its pattern", NamedTextColor.RED));
            return;
        }
        // Setting is refused unless every pattern slot is empty, so existing pattern items are
        // never merged or replaced.
        if (pattern.stream().anyMatch(cell -> !cell.isEmpty())) {
            player.sendActionBar(Component.text("Clear the assemblicator's pattern first", NamedTextColor.RED));
            return;
        }
        // The -1 limit keeps trailing empty cells: "A,," splits into three cells rather than one.
        final String[] cells = encoded.split(",", -1);
        final Base64.Decoder decoder = Base64.getDecoder();
        // All inserts and extracts share one outer transaction, which is committed only after
        // every cell has been inserted and the placeholders removed.
        try (Transaction transaction = context.transactions().openOuter()) {
            final ResourceHandler storage = context.storage("pattern");
            final List<ResourceVariant> placeholders = new ArrayList<>();
            for (final String cell : cells) {
                if (cell.isEmpty()) {
                    // an empty cell holds a barrier so that the following items keep their slots
                    final ResourceVariant barrier = PaperItems.toResource(new ItemStack(Material.BARRIER)).variant();
                    storage.insert(barrier, 1, transaction);
                    placeholders.add(barrier);
                } else
                    storage.insert(PaperItems.toResource(ItemStack.deserializeBytes(decoder.decode(cell))).variant(), 1, transaction);
            }
            // The placeholders are taken out again, leaving those slots empty.
            for (final ResourceVariant placeholder : placeholders)
                storage.extract(placeholder, 1, transaction);
            transaction.commit();
        } catch (final RuntimeException e) {
            player.sendActionBar(Component.text("This formula cannot be read", NamedTextColor.RED));
            return;
        }
        // The machine is woken only after a committed set.
        machine.wake(WakeReason.CONFIG_CHANGED);
        player.sendActionBar(Component.text("Pattern set", NamedTextColor.GREEN));
    }

}
