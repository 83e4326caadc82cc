/*
 * Wires the Paper side of the automation content: teleporter pads, the portable teleporter and
 * dashboard items, cardboard box packing, the seismic reader and the paged QIO dashboard
 * inventory. install builds the single instance, keeps it in the static instance field, registers
 * the two machine interactions, loads the teleporter save file and hooks rewriting it on every
 * teleporter change. The box and portable item behaviors reach the instance through that static
 * field, so they do nothing until install has run. Dashboard deposits and withdrawals hop between
 * the player's scheduler and each drive array's location scheduler, then re-render the open view
 * after a delay.
 */
package fr.syrelia.mekanized.paper.automation;

import fr.syrelia.machineengine.api.item.MachineTool;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.paper.MachineInteractions;
import fr.syrelia.machineengine.api.paper.PaperItemBehavior;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.platform.Nms;
import fr.syrelia.machineengine.api.player.MachinePlayer;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.MekanizedPlayers;
import fr.syrelia.mekanized.machine.AutomationMachines;
import fr.syrelia.mekanized.machine.Frequencies;
import fr.syrelia.mekanized.machine.MachineParts;
import fr.syrelia.mekanized.machine.SaveLines;
import fr.syrelia.mekanized.machine.TeleporterSettings;
import fr.syrelia.mekanized.paper.ItemData;
import fr.syrelia.mekanized.paper.Lore;
import fr.syrelia.mekanized.paper.PaperWorld;
import fr.syrelia.mekanized.paper.gear.GearBehaviors;
import fr.syrelia.mekanized.paper.gear.GearItems;
import fr.syrelia.mekanized.paper.persist.LineStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.core.block.ImmutableBlockState;
import net.momirealms.craftengine.core.item.behavior.ItemBehaviorFactory;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PaperAutomation implements Listener {
    /**
     * Blocks that pack refuses outright. Any other block with negative hardness, which means
     * unbreakable in Bukkit, is refused by a separate check in pack.
     */
    private static final Set<Material> UNBOXABLE = EnumSet.of(Material.BEDROCK, Material.END_PORTAL_FRAME,
            Material.END_PORTAL, Material.NETHER_PORTAL, Material.END_GATEWAY, Material.BARRIER, Material.COMMAND_BLOCK,
            Material.CHAIN_COMMAND_BLOCK, Material.REPEATING_COMMAND_BLOCK, Material.STRUCTURE_BLOCK,
            Material.JIGSAW);

    /** Common blocks hidden from seismic readings. */
    private static final Set<String> COMMON = Set.of("stone", "deepslate", "dirt", "grass_block", "gravel", "tuff",
            "andesite", "diorite", "granite", "bedrock", "air", "cave_air", "water", "lava", "netherrack", "sand",
            "sandstone", "calcite", "cobbled_deepslate", "clay", "mud", "red_sand", "terracotta", "end_stone",
            "basalt", "blackstone", "soul_sand", "soul_soil");

    private final Plugin plugin;
    /**
     * teleporters.txt in the plugin data folder. It is read once in install and rewritten whole by
     * saveTeleporters on each change.
     */
    private final Path teleporterFile;

    /**
     * Private, so install is the only place an instance is made.
     */
    private PaperAutomation(Plugin plugin) {
        this.plugin = plugin;
        teleporterFile = plugin.getDataFolder().toPath().resolve("teleporters.txt");
    }

    /**
     * Loading runs before the change hook is registered, so saveTeleporters only fires for changes
     * made after the file has been read. The interactions capture self directly, while the item
     * behaviors read the static instance.
     */
    public static void install(Plugin plugin) {
        PaperAutomation self = new PaperAutomation(plugin);
        instance = self;
        // Delegates to openDashboard, which returns false on a sneaking click so that click is not
        // taken as a dashboard open.
        MachineInteractions.register(MekanizedContent.key("qio_dashboard"), new MachineInteractions.Interaction() {
            @Override
            public boolean use(MachineInteractions.Click click) {
                return self.openDashboard(click);
            }
        });
        // Only steppedOn is overridden, so a teleporter reacts to being walked on and not to
        // clicks.
        MachineInteractions.register(MekanizedContent.key("teleporter"), new MachineInteractions.Interaction() {
            @Override
            public void steppedOn(MachineInstance machine, Entity entity) {
                self.steppedOn(machine, entity);
            }
        });
        self.loadTeleporters();
        Frequencies.onTeleportersChanged(self::saveTeleporters);
        Bukkit.getPluginManager().registerEvents(self, plugin);
    }

    /** Sets the frequency of the looked-at machine, or of the held portable item. */
    public static void setFrequency(Player player, String frequency) {
        PaperWorld.scheduler().run(player, () -> {
            Block target = player.getTargetBlockExact(6);
            MachineInstance machine = target == null ? null : PaperWorld.machine(target);
            ItemStack held = player.getInventory().getItemInMainHand();
            if (GearBehaviors.of(held, PortableBehavior.class) != null && machine == null) {
                ItemData.setString(held, ItemData.Field.FREQUENCY, frequency);
                player.sendMessage(Component.text("Frequency of the item set to ", NamedTextColor.GRAY)
                        .append(Component.text(frequency, NamedTextColor.YELLOW)));
                return;
            }
            // A machine qualifies only if its type declares a data key with the same id as
            // FREQUENCY. Any other machine, or no block, gets the error message.
            if (machine == null || machine.type().data().stream()
                    .noneMatch(key -> key.id().equals(AutomationMachines.FREQUENCY.id()))) {
                player.sendMessage(Component.text("Look at a teleporter, a QIO block or a quantum "
                        + "entangloporter (or hold a portable teleporter or dashboard)", NamedTextColor.RED));
                return;
            }
            machine.context().set(AutomationMachines.FREQUENCY, frequency);
            // The new value is stored before the wake, so the machine runs with the new frequency.
            machine.wake(WakeReason.CONFIG_CHANGED);
            player.sendMessage(Component.text("Frequency set to ", NamedTextColor.GRAY)
                    .append(Component.text(frequency, NamedTextColor.YELLOW)));
        }, null);
    }

    /**
     * Only players teleport. The per-player cooldown compares milliseconds since LAST_TELEPORT
     * with TeleporterSettings.cooldownMs: with a 5000 ms cooldown, a step 1000 ms after the last
     * stamp returns at once.
     */
    private void steppedOn(MachineInstance source, Entity entity) {
        if (!(entity instanceof Player player)) return;
        MachinePlayer data = MekanizedPlayers.of(player).orElse(null);
        if (data == null
                || System.currentTimeMillis() - data.<Long>get(MekanizedPlayers.LAST_TELEPORT)
                < TeleporterSettings.cooldownMs) {
            return;
        }
        WorldPosition from = source.position();
        Frequencies.Teleporter teleporter =
                Frequencies.teleporters().get(from);
        // An unknown or unformed pad returns silently without stamping the cooldown.
        if (teleporter == null || !teleporter.formed()) return;
        WorldPosition to = Frequencies.destination(from, teleporter.frequency());
        if (to == null) {
            player.sendActionBar(Component.text(
                    "No other teleporter on " + teleporter.frequency(), NamedTextColor.RED));
            // The stamp is also set on failure, so a player standing on the pad sees the message
            // at most once per cooldown.
            data.set(MekanizedPlayers.LAST_TELEPORT, System.currentTimeMillis());
            return;
        }
        World world = PaperWorld.world(to);
        // An unloaded destination world aborts before any energy is charged or the cooldown is
        // stamped.
        if (world == null) return;
        long cost = Frequencies.cost(from, to);
        MachineContext context = source.context();
        // Energy comes from the source pad's energy storage. The transaction is committed only
        // when pay succeeds.
        try (Transaction transaction = context.transactions().openOuter()) {
            if (!MachineParts.pay(context.storage("energy"), cost, transaction)) {
                player.sendActionBar(Component.text(
                        String.format(Locale.ROOT, "The teleporter needs %,d J", cost), NamedTextColor.RED));
                data.set(MekanizedPlayers.LAST_TELEPORT, System.currentTimeMillis());
                return;
            }
            transaction.commit();
        }
        data.set(MekanizedPlayers.LAST_TELEPORT, System.currentTimeMillis());
        // The +0.5 offsets centre the player on the destination block, and +1 puts them on top of
        // it. Yaw and pitch are kept.
        Location target = new Location(world, to.position().x() + 0.5, to.position().y() + 1,
                to.position().z() + 0.5, player.getLocation().getYaw(), player.getLocation().getPitch());
        player.teleportAsync(target);
    }

    private void loadTeleporters() {
        // Each saved line is parsed with SaveLines.readTeleporter against the TELEPORTER_FIELDS
        // layout.
        LineStore.load(plugin, teleporterFile, SaveLines.TELEPORTER_FIELDS, SaveLines::readTeleporter);
    }

    /**
     * Synchronized so two change callbacks never build and write the file at the same time. Each
     * call writes one line per teleporter currently known to Frequencies.
     */
    private synchronized void saveTeleporters() {
        StringBuilder text = new StringBuilder();
        Frequencies.teleporters()
                .forEach((position, teleporter) -> text.append(SaveLines.teleporter(position, teleporter)));
        LineStore.write(plugin, teleporterFile, text);
    }

    /** The portable teleporter and the handheld quantum dashboard. */
    public static final class PortableBehavior extends PaperItemBehavior implements MachineTool {
        /**
         * Both factories ignore the pack configuration. Only the dashboard flag differs between
         * the two items.
         */
        public static final ItemBehaviorFactory<PortableBehavior>
                TELEPORTER = (pack, path, id, section) -> new PortableBehavior(false);
        public static final ItemBehaviorFactory<PortableBehavior>
                QIO = (pack, path, id, section) -> new PortableBehavior(true);

        private final boolean dashboard;

        private PortableBehavior(boolean dashboard) {
            this.dashboard = dashboard;
        }

        @Override
        protected boolean use(Use use) {
            PaperAutomation self = instance;
            if (self != null) self.usePortable(use.player(), use.item(), dashboard);
            return true;
        }
    }

    /**
     * The item must carry a frequency. A dashboard opens on page 0. A teleporter stamps the
     * cooldown before looking for a destination, so a failed attempt (no frame, no energy) still
     * starts the cooldown.
     */
    private void usePortable(Player player, ItemStack held, boolean dashboard) {
        String frequency = ItemData.getString(held, ItemData.Field.FREQUENCY);
        if (frequency == null || frequency.isEmpty()) {
            player.sendActionBar(Component.text(
                    "No frequency: hold it and use /mekanized frequency <name>", NamedTextColor.RED));
            return;
        }
        if (dashboard) {
            new Dashboard(frequency, 0).open(player);
            return;
        }
        final MachinePlayer data = MekanizedPlayers.of(player).orElse(null);
        if (data == null
                || System.currentTimeMillis() - data.<Long>get(MekanizedPlayers.LAST_TELEPORT)
                < TeleporterSettings.cooldownMs) {
            return;
        }
        data.set(MekanizedPlayers.LAST_TELEPORT, System.currentTimeMillis());
        WorldPosition from = PaperWorld.position(player.getLocation().getBlock());
        // The destination is the first formed teleporter on the frequency in the iteration order
        // of Frequencies.teleporters(). The player's own position is not compared.
        WorldPosition to = Frequencies.teleporters().entrySet().stream()
                .filter(entry -> entry.getValue().formed()
                        && entry.getValue().frequency().equals(frequency))
                .map(Map.Entry::getKey)
                .findFirst().orElse(null);
        World world = to == null ? null : PaperWorld.world(to);
        if (world == null) {
            player.sendActionBar(Component.text(
                    "No teleporter with a complete frame on " + frequency, NamedTextColor.RED));
            return;
        }
        // The cost is computed from the block the player stands on to the destination and is drawn
        // from the held item's energy, not from any pad.
        long cost = Frequencies.cost(from, to);
        if (!GearItems.useEnergy(held, cost)) {
            player.sendActionBar(Component.text(
                    String.format(Locale.ROOT, "The portable teleporter needs %,d J", cost), NamedTextColor.RED));
            return;
        }
        player.teleportAsync(new Location(world, to.position().x() + 0.5, to.position().y() + 1,
                to.position().z() + 0.5, player.getLocation().getYaw(), player.getLocation().getPitch()));
    }

    /**
     * The frequency comes from the clicked machine's context. When it is empty, the message is
     * sent and the click still counts as handled.
     */
    private boolean openDashboard(MachineInteractions.Click click) {
        if (click.sneaking()) return false;
        Player player = click.player();
        String frequency = click.machine().context().get(AutomationMachines.FREQUENCY);
        if (frequency.isEmpty()) {
            player.sendActionBar(Component.text(
                    "No frequency: look at it and use /mekanized frequency <name>", NamedTextColor.RED));
            return true;
        }
        new Dashboard(frequency, 0).open(player);
        return true;
    }

    /**
     * Works only on a sneaking use aimed at a block. It returns false otherwise, so the use falls
     * through.
     */
    public static final class BoxBehavior extends PaperItemBehavior implements MachineTool {
        public static final ItemBehaviorFactory<BoxBehavior>
                FACTORY = (pack, path, id, section) -> new BoxBehavior();

        @Override
        protected boolean use(Use use) {
            PaperAutomation self = instance;
            if (use.block() == null || !use.sneaking() || self == null) return false;
            self.pack(use.player(), use.block(), use.item());
            return true;
        }
    }

    /**
     * The box's block is placed in the space next to the clicked face, not in place of the clicked
     * block.
     */
    public static final class FullBoxBehavior extends PaperItemBehavior implements MachineTool {
        public static final ItemBehaviorFactory<FullBoxBehavior>
                FACTORY = (pack, path, id, section) -> new FullBoxBehavior();

        @Override
        protected boolean use(Use use) {
            PaperAutomation self = instance;
            if (use.block() == null || use.face() == null || self == null) return false;
            self.unpack(use.player(), use.block().getRelative(use.face()), use.item());
            return true;
        }
    }

    /**
     * Applies only to a seismic_vibrator machine. An inactive vibrator consumes the click and
     * shows the energy message instead of a reading.
     */
    public static final class SeismicReaderBehavior extends PaperItemBehavior implements MachineTool {
        public static final ItemBehaviorFactory<SeismicReaderBehavior>
                FACTORY = (pack, path, id, section) -> new SeismicReaderBehavior();

        @Override
        protected boolean use(Use use) {
            MachineInstance machine = use.block() == null ? null : PaperWorld.machine(use.block());
            if (machine == null
                    || !machine.inspect().type().equals(MekanizedContent.key("seismic_vibrator"))) {
                return false;
            }
            if (!machine.isActive()) {
                use.player().sendActionBar(Component.text("The seismic vibrator needs energy", NamedTextColor.RED));
                return true;
            }
            read(use.player(), use.block());
            return true;
        }
    }

    /**
     * Refuses air, listed materials and unbreakable blocks, and custom blocks with a message. A
     * synthetic BlockBreakEvent with drops off lets other listeners cancel the pack. Nothing is
     * changed before the event and the full-box lookup both succeed.
     */
    private void pack(Player player, Block block, ItemStack box) {
        if (block.getType().isAir() || UNBOXABLE.contains(block.getType())
                || block.getType().getHardness() < 0) {
            return;
        }
        if (CraftEngineBlocks.isCustomBlock(block)) {
            player.sendActionBar(Component.text(
                    "Machines keep their contents when broken: no need for a box", NamedTextColor.RED));
            return;
        }
        BlockBreakEvent check = new BlockBreakEvent(block, player);
        check.setDropItems(false);
        if (!check.callEvent()) return;

        ItemStack full = PaperItems.itemOf(MekanizedContent.key("cardboard_box_storage"));
        if (full == null) return;
        // The full block data string is kept, so orientation and other states return on unpack.
        String data = block.getBlockData().getAsString();
        byte[] items = null;
        String spawned = null;
        // The live state is read so the contents can be copied and then cleared. After that the
        // items exist only in the box. A chest gives only its own half: the other half of a double
        // chest keeps its items.
        if (block.getState(false) instanceof Container container) {
            Inventory inventory = container instanceof Chest chest ? chest.getBlockInventory() : container.getInventory();
            ItemStack[] contents = inventory.getContents();
            items = serialize(contents);
            inventory.clear();
        } else if (block.getState(false) instanceof CreatureSpawner spawner && spawner.getSpawnedType() != null) {
            spawned = spawner.getSpawnedType().name();
        }
        ItemData.setString(full, ItemData.Field.BOX_BLOCK, data);
        ItemData.setBytes(full, ItemData.Field.BOX_ITEMS, items);
        ItemData.setString(full, ItemData.Field.BOX_SPAWNER, spawned);
        // Removed without physics updates after the data has been written to the new item. One
        // empty box is consumed and the full one is given.
        block.setType(Material.AIR, false);
        box.setAmount(box.getAmount() - 1);
        PaperWorld.give(player, full);
    }

    /**
     * The target must be air or replaceable. A saved block string that Bukkit cannot parse leaves
     * the world and the box unchanged.
     */
    private void unpack(Player player, Block target, ItemStack box) {
        if (!target.getType().isAir() && !target.isReplaceable()) return;
        String data = ItemData.getString(box, ItemData.Field.BOX_BLOCK);
        if (data == null) return;
        try {
            target.setBlockData(Bukkit.createBlockData(data), false);
        } catch (IllegalArgumentException e) {
            return;
        }
        byte[] items = ItemData.getBytes(box, ItemData.Field.BOX_ITEMS);
        if (items != null && target.getState(false) instanceof Container container) {
            ItemStack[] contents = deserialize(items);
            // Arrays.copyOf pads with nulls or cuts to the new inventory size. For example, 27
            // saved slots placed into a 54-slot inventory leave slots 27 to 53 empty.
            container.getInventory().setContents(Arrays.copyOf(contents, container.getInventory().getSize()));
        }
        String spawned = ItemData.getString(box, ItemData.Field.BOX_SPAWNER);
        if (spawned != null && target.getState(false) instanceof CreatureSpawner spawner) {
            try {
                spawner.setSpawnedType(EntityType.valueOf(spawned));
                // Forced update without physics, so the new spawned type is written to the world.
                spawner.update(true, false);
            } catch (IllegalArgumentException ignored) {
                // Unknown entity type.
            }
        }
        // One full box is consumed. The empty box is given back only if its item key resolves.
        box.setAmount(box.getAmount() - 1);
        ItemStack empty = PaperItems.itemOf(MekanizedContent.key("cardboard_box"));
        if (empty != null) PaperWorld.give(player, empty);
    }

    /**
     * Format: an int slot count, then for each slot an int length and that many bytes. Empty or
     * null slots have length 0. For example, [stack, null] gives count 2, length n, n bytes, then
     * length 0.
     */
    private static byte[] serialize(ItemStack[] contents) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(contents.length);
            for (ItemStack item : contents) {
                byte[] one = item == null || item.isEmpty() ? new byte[0] : item.serializeAsBytes();
                out.writeInt(one.length);
                out.write(one);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reverses serialize, turning length-0 slots back into null. Data shorter than its declared
     * lengths makes readFully throw, which surfaces as UncheckedIOException.
     */
    private static ItemStack[] deserialize(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            ItemStack[] contents = new ItemStack[in.readInt()];
            for (int i = 0; i < contents.length; i++) {
                byte[] one = new byte[in.readInt()];
                in.readFully(one);
                contents[i] = one.length == 0 ? null : ItemStack.deserializeBytes(one);
            }
            return contents;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the non-common blocks between the vibrator and the bottom of the world. */
    private static void read(Player player, Block vibrator) {
        Map<String, List<Integer>> found = new LinkedHashMap<>();
        World world = vibrator.getWorld();
        for (int y = vibrator.getY() - 1; y >= world.getMinHeight(); y--) {
            Block block = world.getBlockAt(vibrator.getX(), y, vibrator.getZ());
            String name;
            // Custom blocks are named by their block id value, and vanilla blocks by their key
            // without namespace. Both are checked against COMMON.
            if (CraftEngineBlocks.isCustomBlock(block)) {
                ImmutableBlockState custom = CraftEngineBlocks.getCustomBlockState(block);
                name = custom == null ? block.getType().getKey().getKey()
                        : custom.owner().value().id().value();
            } else {
                name = block.getType().getKey().getKey();
            }
            if (COMMON.contains(name)) continue;
            // LinkedHashMap keeps first-seen order and the scan goes downward, so each list runs
            // from highest to lowest y. Diamond ore at -50 and -55 prints "diamond ore x2 (y -50
            // to -55)".
            found.computeIfAbsent(name, key -> new ArrayList<>()).add(y);
        }
        player.sendMessage(Component.text("Seismic reading below "
                + vibrator.getX() + ", " + vibrator.getZ() + ":", NamedTextColor.GOLD));
        if (found.isEmpty()) {
            player.sendMessage(Component.text("  only common rock", NamedTextColor.GRAY));
        }
        found.forEach((blockName, levels) -> player.sendMessage(
                Component.text("  " + blockName.replace('_', ' '), NamedTextColor.YELLOW)
                        .append(Component.text(" x" + levels.size() + " (y " + levels.getFirst()
                                + (levels.size() > 1 ? " to " + levels.getLast() : "") + ")",
                                NamedTextColor.GRAY))));
    }

    /** The paged QIO dashboard view. */
    private final class Dashboard implements InventoryHolder {
        /**
         * The top five rows (slots 0 to 44) hold resources. The bottom row holds previous at 45,
         * the summary at 49 and next at 53, in a 54-slot inventory.
         */
        private static final int PER_PAGE = 45;

        private final String frequency;
        private final int page;
        private final Inventory inventory;
        /**
         * Indexed by slot, so onClick maps a clicked slot straight to its variant.
         */
        private final List<ResourceVariant> shown = new ArrayList<>();

        /**
         * Each instance shows one fixed page. Paging opens a new Dashboard instead of changing
         * this one.
         */
        private Dashboard(String frequency, int page) {
            this.frequency = frequency;
            this.page = page;
            inventory = Bukkit.createInventory(this, 54, Component.text("QIO: " + frequency));
        }

        @Override
        public @NotNull Inventory getInventory() {
            return inventory;
        }

        void open(Player player) {
            render();
            player.openInventory(inventory);
        }

        /**
         * Fetches a fresh summary on each call and clears both the inventory and shown before
         * refilling, so refresh can re-render in place.
         */
        void render() {
            Frequencies.Summary summary =
                    Frequencies.summary(frequency);
            long stored = summary.stored();
            long capacity = summary.capacity();
            List<Map.Entry<ResourceVariant, Long>> pageEntries = summary.page(page, PER_PAGE);
            inventory.clear();
            shown.clear();
            for (int i = 0; i < pageEntries.size(); i++) {
                Map.Entry<ResourceVariant, Long> entry = pageEntries.get(i);
                ItemStack icon = PaperItems.toItemStack(entry.getKey(), 1);
                // Added even without an icon, so shown.get(slot) stays the variant of that slot.
                shown.add(entry.getKey());
                if (icon == null) continue;
                long amount = entry.getValue();
                // The icon count is clamped to between 1 and 64. For example, 1000 stored shows 64
                // and 0 shows 1, while the lore carries the real amount.
                icon.setAmount((int) Math.max(1, Math.min(64, amount)));
                icon.editMeta(meta -> {
                    // Existing lore on the icon is kept, and the stored line and hint are
                    // appended.
                    List<Component> lore = new ArrayList<>(meta.hasLore() ? Objects.requireNonNull(meta.lore()) : List.of());
                    lore.add(Lore.line(String.format(Locale.ROOT, "Stored: %,d", amount), NamedTextColor.YELLOW));
                    lore.add(Lore.line("Left: a stack, right: one", NamedTextColor.DARK_GRAY));
                    meta.lore(lore);
                });
                inventory.setItem(i, icon);
            }
            // Both arrows are always drawn. onClick ignores previous on page 0 and puts no upper
            // bound on next.
            inventory.setItem(45, button(Material.ARROW, "Previous page"));
            inventory.setItem(53, button(Material.ARROW, "Next page"));
            inventory.setItem(49, button(Material.ENDER_EYE,
                    String.format(Locale.ROOT, "%,d / %,d items, page %d", stored, capacity, page + 1)));
        }

        private ItemStack button(Material material, String name) {
            ItemStack stack = new ItemStack(material);
            stack.editMeta(meta -> meta.displayName(Lore.line(name, NamedTextColor.WHITE)));
            return stack;
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Any drag while a dashboard is the top inventory is cancelled, so no item can be dragged
        // in.
        if (event.getInventory().getHolder(false) instanceof Dashboard) event.setCancelled(true);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder(false) instanceof Dashboard dashboard)
                || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        boolean top = event.getClickedInventory() == event.getInventory();
        if (!top && !event.isShiftClick()) return;
        event.setCancelled(true);
        if (!top) {
            // A shift click inside the player inventory deposits the whole stack.
            ItemStack stack = event.getCurrentItem();
            if (stack == null || stack.isEmpty()) return;
            event.setCurrentItem(null);
            deposit(player, dashboard.frequency, stack);
            return;
        }
        int slot = event.getRawSlot();
        ItemStack cursor = player.getItemOnCursor();
        // An item on the cursor is deposited whatever slot was clicked, buttons included, before
        // paging or withdrawal is considered.
        if (!cursor.isEmpty()) {
            player.setItemOnCursor(null);
            deposit(player, dashboard.frequency, cursor);
        } else if (slot == 45 && dashboard.page > 0) {
            new Dashboard(dashboard.frequency, dashboard.page - 1).open(player);
        } else if (slot == 53) {
            new Dashboard(dashboard.frequency, dashboard.page + 1).open(player);
        } else if (slot < dashboard.shown.size()) {
            ResourceVariant variant = dashboard.shown.get(slot);
            ItemStack one = PaperItems.toItemStack(variant, 1);
            // A right click asks for 1 item. Any other click asks for the item's maximum stack
            // size, or 64 when no icon can be made.
            long wanted = event.isRightClick() ? 1 : one == null ? 64 : one.getMaxStackSize();
            withdraw(player, dashboard, variant, wanted);
        }
    }

    /** Inserts an item in the first array that takes it, then the next, on each array's thread. */
    private void deposit(Player player, String frequency, ItemStack stack) {
        ResourceStack resource = PaperItems.toResource(stack);
        List<WorldPosition> arrays = Frequencies.arrays(frequency);
        // The stack has already been taken from the player, so any amount no array accepts is
        // given back at the end of the chain.
        depositInto(player, arrays, 0, resource.variant(), resource.amount());
    }

    /**
     * Works as a chain of tasks: each array's insert runs on its location's scheduler, and the
     * next step is called from there with the remainder. For example, 100 items with A taking 60
     * and B taking 40 reach amount 0 and refresh. Past the last array, the remainder is returned
     * on the player's scheduler.
     */
    private void depositInto(Player player, List<WorldPosition> arrays, int index, ResourceVariant variant,
                             long amount) {
        if (amount <= 0) {
            refresh(player);
            return;
        }
        if (index >= arrays.size()) {
            PaperWorld.scheduler().run(player, () -> {
                for (ItemStack left : PaperItems.toItemStacks(new ResourceStack(variant, amount))) {
                    PaperWorld.give(player, left);
                }
                player.sendActionBar(Component.text("The drive arrays are full", NamedTextColor.RED));
                refresh(player);
            }, null);
            return;
        }
        WorldPosition position = arrays.get(index);
        Location location = PaperWorld.location(position);
        // Arrays without a location are skipped at once on the current thread.
        if (location == null) {
            depositInto(player, arrays, index + 1, variant, amount);
            return;
        }
        PaperWorld.scheduler().run(location, () -> {
            long inserted = 0;
            MachineInstance array = PaperWorld.machine(position);
            if (array != null) {
                MachineContext context = array.context();
                try (Transaction transaction = context.transactions().openOuter()) {
                    inserted = AutomationMachines.insertIntoArray(context.storage("drives"),
                            context.storage("items"), variant, amount, transaction);
                    transaction.commit();
                }
                // Woken only when something went in, after the transaction is closed.
                if (inserted > 0) array.wake(WakeReason.RESOURCE_INSERTED);
            }
            depositInto(player, arrays, index + 1, variant, amount - inserted);
        });
    }

    /** Extracts a resource from the first array that holds it, on that array's thread. */
    private void withdraw(Player player, Dashboard dashboard, ResourceVariant variant, long wanted) {
        for (WorldPosition position : Frequencies.arrays(dashboard.frequency)) {
            Frequencies.Array array =
                    Frequencies.arrays().get(position);
            Location location = PaperWorld.location(position);
            if (array == null || location == null || !array.contents().containsKey(variant)) continue;
            PaperWorld.scheduler().run(location, () -> {
                long taken = 0;
                MachineInstance machine = PaperWorld.machine(position);
                if (machine != null) {
                    MachineContext context = machine.context();
                    try (Transaction transaction = context.transactions().openOuter()) {
                        taken = context.storage("items").extract(variant, wanted, transaction);
                        transaction.commit();
                    }
                    if (taken > 0) machine.wake(WakeReason.RESOURCE_EXTRACTED);
                }
                // Copied into an effectively final local for the player task.
                long finalTaken = taken;
                PaperWorld.scheduler().run(player, () -> {
                    // Items are handed out on the player's scheduler because the extraction ran on
                    // the array's.
                    for (ItemStack stack : PaperItems.toItemStacks(new ResourceStack(variant, finalTaken))) {
                        PaperWorld.give(player, stack);
                    }
                    refresh(player);
                }, null);
            });
            return;
        }
    }

    /**
     * Runs 21 ticks later on the player's scheduler. It re-renders only if a Dashboard is still
     * the player's top inventory, which may be a different page than the one clicked.
     */
    private void refresh(Player player) {
        PaperWorld.scheduler().runLater(player, () -> {
            InventoryHolder holder = Nms.get().topInventory(player)
                    .getHolder(false);
            if (holder instanceof Dashboard dashboard) dashboard.render();
        }, null, 21);
    }

    /**
     * Volatile, so behaviors running on other threads see the instance set by install. It is null
     * before install.
     */
    private static @Nullable volatile PaperAutomation instance;
}
