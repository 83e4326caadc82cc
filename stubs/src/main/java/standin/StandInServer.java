// Stand-in for Paper: the server that loads the plug-in jar, ticks it and plays the clients' part.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import fr.syrelia.machineengine.api.platform.PlayerInput;
import fr.syrelia.machineengine.standin.Inputs;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * The host's part: installs the plug-in in a working folder, creates the host plug-ins and the plug-in, ticks, and
 * offers the calls a player's client would make; {@link #main} runs it from the console.
 */
public final class StandInServer implements Server {

    /** Host plug-ins created before the plug-in, in load order. */
    private static final Map<String, String> HOSTS = new LinkedHashMap<>();

    static {
        HOSTS.put("CraftEngine", "net.momirealms.craftengine.standin.CraftEnginePlugin");
        HOSTS.put("MachineEngine", "fr.syrelia.machineengine.standin.MachineEnginePlugin");
    }

    private final Path folder;
    private final Thread primary = Thread.currentThread();
    private final Logger logger = Logger.getLogger("Server");
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final ConsoleSender console = new ConsoleSender();
    private final StandInWorld world = new StandInWorld("world", NamespacedKey.minecraft("overworld"));
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final List<CraftingRecipe> crafting = CraftingRecipe.vanilla();
    private @Nullable PluginClassLoader loader;

    private StandInServer(final Path folder) {
        this.folder = folder;
        furnace("iron_ingot", Material.IRON_INGOT, Material.RAW_IRON, Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE);
        furnace("gold_ingot", Material.GOLD_INGOT, Material.RAW_GOLD, Material.GOLD_ORE);
        furnace("copper_ingot", Material.COPPER_INGOT, Material.RAW_COPPER, Material.COPPER_ORE);
        furnace("stone", Material.STONE, Material.COBBLESTONE);
        furnace("glass", Material.GLASS, Material.SAND);
        furnace("charcoal", Material.CHARCOAL, Material.OAK_LOG, Material.SPRUCE_LOG, Material.BIRCH_LOG);
        recipes.addAll(crafting);
    }

    private void furnace(final String key, final Material result, final Material... inputs) {
        recipes.add(new FurnaceRecipe(NamespacedKey.minecraft(key), new ItemStack(result),
                new RecipeChoice.MaterialChoice(inputs), 200));
    }

    /**
     * Starts a server in {@code folder} with the plug-in at {@code plugin}: a jar, or a classes folder that is packed
     * into {@code plugins/mekanized.jar}. Returns once every plug-in is enabled.
     */
    public static StandInServer start(final Path folder, final Path plugin) throws IOException {
        setUpLogging();
        final Path plugins = folder.resolve("plugins");
        Files.createDirectories(plugins);
        final Path jar = plugins.resolve(Files.isDirectory(plugin) ? "mekanized.jar" : plugin.getFileName().toString());
        if (Files.isDirectory(plugin)) {
            pack(plugin, jar);
        } else {
            Files.copy(plugin, jar, StandardCopyOption.REPLACE_EXISTING);
        }
        final StandInServer server = new StandInServer(folder);
        Bukkit.setServer(server);
        server.load(jar);
        return server;
    }

    private void load(final Path jar) throws IOException {
        final ClassLoader own = StandInServer.class.getClassLoader();
        for (final Map.Entry<String, String> host : HOSTS.entrySet()) {
            try {
                final JavaPlugin plugin = (JavaPlugin) Class.forName(host.getValue(), true, own)
                        .getDeclaredConstructor().newInstance();
                plugin.init(new PluginDescription(host.getKey(), "stand-in", host.getValue(), List.of(), Map.of()),
                        folder.resolve("plugins").resolve(host.getKey()).toFile(), null, own);
                loaded.add(plugin);
            } catch (final ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create " + host.getKey(), e);
            }
        }

        final PluginDescription description;
        try (JarFile file = new JarFile(jar.toFile());
             InputStream in = file.getInputStream(file.getJarEntry("plugin.yml"))) {
            description = PluginDescription.read(in);
        } catch (final NullPointerException missing) {
            throw new IOException(jar + " has no plugin.yml");
        }
        final List<String> missing = description.getPluginDependencies().stream()
                .filter(name -> !HOSTS.containsKey(name)).toList();
        if (!missing.isEmpty()) {
            logger.severe("Could not load " + jar.getFileName() + ": unknown dependencies " + missing);
        } else {
            loader = new PluginClassLoader(jar, own);
            try {
                final JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMainClass(), true, loader)
                        .getDeclaredConstructor().newInstance();
                plugin.init(description, folder.resolve("plugins").resolve(description.getName()).toFile(),
                        jar.toFile(), loader);
                loaded.add(plugin);
            } catch (final ReflectiveOperationException | LinkageError e) {
                logger.log(Level.SEVERE, "Could not create " + description.getMainClass(), e);
            }
        }

        loaded.forEach(pluginManager::add);
        for (final JavaPlugin plugin : loaded) {
            logger.info("Loading " + plugin.getName() + " " + plugin.getPluginMeta().getVersion());
            try {
                plugin.onLoad();
            } catch (final RuntimeException | LinkageError e) {
                logger.log(Level.SEVERE, "Error while loading " + plugin.getName(), e);
            }
        }
        for (final JavaPlugin plugin : loaded) {
            logger.info("Enabling " + plugin.getName());
            plugin.setEnabled(true);
            try {
                plugin.onEnable();
            } catch (final RuntimeException | LinkageError e) {
                logger.log(Level.SEVERE, "Error while enabling " + plugin.getName() + ": disabled", e);
                plugin.setEnabled(false);
            }
        }
        logger.info("Done: " + loaded.size() + " plug-ins, " + world.getName() + " ready");
    }

    /** Calls onDisable in reverse order, drops the tasks and leaves {@code Bukkit.getServer()} null. */
    public void stop() {
        logger.info("Stopping the server");
        for (final JavaPlugin plugin : loaded.reversed()) {
            if (!plugin.isEnabled()) {
                continue;
            }
            logger.info("Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (final RuntimeException | LinkageError e) {
                logger.log(Level.SEVERE, "Error while disabling " + plugin.getName(), e);
            }
            plugin.setEnabled(false);
            scheduler.cancelTasks(plugin);
            pluginManager.unregister(plugin);
        }
        players.values().forEach(StandInPlayer::quit);
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
        try {
            if (loader != null) {
                loader.close();
            }
        } catch (final IOException e) {
            logger.warning("Could not close the plug-in jar: " + e.getMessage());
        }
    }

    /** Runs {@code ticks} ticks: each runs the due tasks, then the worlds (time of day, entities). */
    public void tick(final int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            world.tick();
        }
    }

    /** Who runs a command, where, and as which entity (none for the console, which stands at spawn). */
    private record Source(CommandSender getSender, Location getLocation, @Nullable Entity getExecutor)
            implements CommandSourceStack {
    }

    /** Runs a command line as {@code sender} through the plug-ins' commands; a parse error is sent in red. */
    public void dispatch(final CommandSender sender, final String line) {
        final String command = line.startsWith("/") ? line.substring(1) : line;
        final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        final Commands registrar = (node, description, aliases) -> {
            dispatcher.register(node.getLiteral(), node);
            aliases.forEach(alias -> dispatcher.register(alias, node));
        };
        for (final JavaPlugin plugin : loaded) {
            if (plugin.isEnabled()) {
                ((StandInLifecycle) plugin.getLifecycleManager()).fire(LifecycleEvents.COMMANDS, () -> registrar);
            }
        }
        final Entity executor = sender instanceof Entity entity ? entity : null;
        final Location at = executor != null ? executor.getLocation() : new Location(world, 0.5, 64, 0.5);
        try {
            dispatcher.execute(command, new Source(sender, at, executor));
        } catch (final CommandSyntaxException e) {
            sender.sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
        } catch (final RuntimeException | LinkageError e) {
            logger.log(Level.SEVERE, "Command '" + command + "' failed", e);
            sender.sendMessage(Component.text("An internal error occurred while running that command",
                    NamedTextColor.RED));
        }
    }

    // ---- what a player's client does

    /** A player joins, standing at spawn (0.5, 64, 0.5) in survival; {@code PlayerJoinEvent} is fired. */
    public StandInPlayer join(final String name) {
        final StandInPlayer player = new StandInPlayer(this, name, world, new Location(world, 0.5, 64, 0.5));
        players.put(name, player);
        world.entities.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * The player uses the held item on {@code face} of the block: PlayerInteractEvent, then, for a plain block item,
     * BlockPlaceEvent (undone if cancelled); one item is used up outside creative mode.
     */
    public void place(final Player player, final int x, final int y, final int z, final BlockFace face) {
        final Block clicked = world.getBlockAt(x, y, z);
        final ItemStack held = player.getInventory().getItemInMainHand();
        final PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, held, clicked,
                face);
        if (!interact.callEvent() || held.isEmpty() || !held.getType().isBlock()) {
            return;
        }
        final Block target = clicked.isReplaceable() ? clicked : clicked.getRelative(face);
        if (!target.isReplaceable()) {
            return;
        }
        final BlockData before = target.getBlockData();
        target.setType(held.getType());
        if (!new BlockPlaceEvent(target, player).callEvent()) {
            target.setBlockData(before, false);
        } else if (player.getGameMode() != GameMode.CREATIVE) {
            held.setAmount(held.getAmount() - 1);
        }
    }

    /**
     * The player breaks the block at x y z: {@code BlockBreakEvent}; unless cancelled the block becomes air, its item
     * and contents dropped in survival when the event still drops items.
     */
    public void breakBlock(final Player player, final int x, final int y, final int z) {
        final Block block = world.getBlockAt(x, y, z);
        final BlockBreakEvent event = new BlockBreakEvent(block, player);
        if (!event.callEvent()) {
            return;
        }
        if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE) {
            block.breakNaturally(player.getInventory().getItemInMainHand());
        }
        block.setType(Material.AIR);
    }

    /** The player left-clicks {@code face} of the block at x y z: {@code PlayerInteractEvent} ({@code LEFT_CLICK_BLOCK}). */
    public void hit(final Player player, final int x, final int y, final int z, final BlockFace face) {
        new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, player.getInventory().getItemInMainHand(),
                world.getBlockAt(x, y, z), face).callEvent();
    }

    /** The player uses the held item in the air: {@code PlayerInteractEvent} ({@code RIGHT_CLICK_AIR}). */
    public void useItem(final Player player) {
        new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItemInMainHand(), null,
                BlockFace.SELF).callEvent();
    }

    /** The player right-clicks {@code target} with the held item: {@code PlayerInteractEntityEvent}. */
    public void interact(final Player player, final Entity target) {
        new PlayerInteractEntityEvent(player, target).callEvent();
    }

    /**
     * The player shoots the held bow, with an arrow from the inventory (none needed in creative mode):
     * {@code EntityShootBowEvent}; unless cancelled the arrow is shot into the world from the player's eyes, and one
     * arrow is used up outside creative mode when the event still consumes it.
     */
    public void shoot(final Player player) {
        final ItemStack bow = player.getInventory().getItemInMainHand();
        final ItemStack arrows = Arrays.stream(player.getInventory().getContents())
                .filter(stack -> stack != null && stack.getType() == Material.ARROW).findFirst().orElse(null);
        final boolean creative = player.getGameMode() == GameMode.CREATIVE;
        if (bow.getType() != Material.BOW || arrows == null && !creative) {
            return;
        }
        final StandInArrow arrow = new StandInArrow(world, player.getEyeLocation());
        final EntityShootBowEvent event = new EntityShootBowEvent(player, bow, arrow);
        if (event.callEvent()) {
            world.entities.add(arrow);
            if (event.shouldConsumeItem() && !creative) {
                arrows.setAmount(arrows.getAmount() - 1);
            }
        }
    }

    /**
     * The player lands after falling {@code blocks} blocks: past 3, {@code EntityDamageEvent} ({@code FALL}) of 1 a
     * block beyond; unless cancelled the player takes the event's damage.
     */
    public void fall(final Player player, final int blocks) {
        if (blocks <= 3) {
            return;
        }
        final EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL, blocks - 3);
        if (event.callEvent()) {
            player.damage(event.getDamage());
        }
    }

    /** The player's client reports the jump key held (no other key), or released. */
    public void jump(final Player player, final boolean held) {
        Inputs.press(player, new PlayerInput(false, false, false, false, held, false, false));
    }

    /**
     * The player hits {@code target} (a bare-hand blow of 1): {@code EntityDamageByEntityEvent}; unless cancelled the
     * target takes the event's damage.
     */
    public void attack(final Player player, final LivingEntity target) {
        final EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, target,
                EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1);
        if (event.callEvent()) {
            target.damage(event.getDamage(), player);
        }
    }

    /** A left click on a raw slot of the player's open inventory. */
    public void click(final Player player, final int slot) {
        click(player, slot, false, false);
    }

    /**
     * A click on a raw slot of the player's open inventory: {@code InventoryClickEvent}; unless cancelled the cursor
     * and the slot swap (a left click adds the cursor to a similar stack instead).
     */
    public void click(final Player player, final int slot, final boolean right, final boolean shift) {
        final InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalStateException(player.getName() + " has no inventory open");
        }
        final InventoryClickEvent event = new InventoryClickEvent(view, slot, right, shift);
        if (!event.callEvent()) {
            return;
        }
        final ItemStack cursor = player.getItemOnCursor();
        final ItemStack current = event.getCurrentItem();
        if (!right && current != null && !cursor.isEmpty() && current.isSimilar(cursor)) {
            final int moved = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
            current.setAmount(current.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            return;
        }
        event.setCurrentItem(cursor.isEmpty() ? null : cursor);
        player.setItemOnCursor(current);
    }

    // ---- for tests and tries

    /** The only world, {@code world} ({@code minecraft:overworld}). */
    public StandInWorld world() {
        return world;
    }

    public ConsoleSender console() {
        return console;
    }

    /** The default a plug-in declares for a permission; undeclared ones are for operators. */
    boolean permissionDefault(final String permission, final boolean op) {
        for (final JavaPlugin plugin : loaded) {
            final String value = plugin.getPluginMeta().getPermissionDefaults().get(permission);
            if (value != null) {
                return switch (value.toLowerCase(Locale.ROOT)) {
                    case "true" -> true;
                    case "false" -> false;
                    case "not op", "!op", "notop" -> !op;
                    default -> op;
                };
            }
        }
        return op;
    }

    // ---- Server

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    @Override
    public @Nullable Player getPlayerExact(final String name) {
        final StandInPlayer player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public @Nullable World getWorld(final NamespacedKey key) {
        return world.getKey().equals(key) ? world : null;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primary;
    }

    @Override
    public BlockData createBlockData(final String data) {
        return StandInBlockData.parse(data);
    }

    @Override
    public Inventory createInventory(final @Nullable InventoryHolder owner, final int size, final Component title) {
        return new StandInInventory(owner, size);
    }

    @Override
    public @Nullable Recipe getCraftingRecipe(final ItemStack[] matrix, final World world) {
        return crafting.stream().filter(recipe -> recipe.matches(matrix)).findFirst().orElse(null);
    }

    @Override
    public Iterator<Recipe> recipeIterator() {
        return List.copyOf(recipes).iterator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Iterable<Tag<T>> getTags(final String registry, final Class<T> type) {
        if (type != Material.class) {
            return List.of();
        }
        final List<MaterialTag> tags = switch (registry) {
            case "blocks" -> MaterialTag.BLOCKS;
            case "items" -> MaterialTag.ITEMS;
            default -> List.of();
        };
        return (Iterable<Tag<T>>) (Iterable<?>) tags;
    }

    // ---- the console

    /** Runs the server in {@code server/} (or {@code --dir}) on the given plug-in jar or classes, with a console. */
    public static void main(final String[] args) throws IOException, InterruptedException {
        Path folder = Path.of("server");
        Path plugin = Path.of("mekanized/target/mekanized.jar");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) {
                folder = Path.of(args[++i]);
            } else {
                plugin = Path.of(args[i]);
            }
        }
        final StandInServer server = start(folder, plugin);
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line.trim());
                }
            } catch (final IOException e) {
                server.getLogger().warning("Console closed: " + e.getMessage());
            }
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        server.getLogger().info("Type a command, or stop");
        long next = System.nanoTime();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equals("stop") || line.equals("/stop")) {
                    server.stop();
                    return;
                }
                server.dispatch(server.console, line);
            }
            server.tick(1);
            next += TimeUnit.MILLISECONDS.toNanos(50);
            final long wait = next - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }
    }

    private static void pack(final Path classes, final Path jar) throws IOException {
        try (OutputStream file = Files.newOutputStream(jar);
             JarOutputStream out = new JarOutputStream(file);
             Stream<Path> walk = Files.walk(classes)) {
            for (final Path path : walk.filter(Files::isRegularFile).sorted().toList()) {
                out.putNextEntry(new JarEntry(classes.relativize(path).toString().replace('\\', '/')));
                Files.copy(path, out);
                out.closeEntry();
            }
        }
    }

    private static boolean loggingSet;

    /** One line per record on standard output: {@code [time level] [logger] message}. */
    private static synchronized void setUpLogging() {
        if (loggingSet) {
            return;
        }
        loggingSet = true;
        final Logger root = Logger.getLogger("");
        for (final Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        final Handler out = new Handler() {
            @Override
            public void publish(final LogRecord record) {
                if (isLoggable(record)) {
                    System.out.print(getFormatter().format(record));
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
                flush();
            }
        };
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s] [%3$s] %5$s%6$s%n");
        out.setFormatter(new SimpleFormatter()); // reads the format once, here: other formatters keep the default
        System.clearProperty("java.util.logging.SimpleFormatter.format");
        root.addHandler(out);
    }
}
