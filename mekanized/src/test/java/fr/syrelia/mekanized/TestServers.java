package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.capability.Capabilities;
import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.kyori.adventure.key.Key;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import standin.StandInServer;

/** What the tests share: the plug-in started on the stand-in server, and a player's ways with machines. */
public final class TestServers {

    private TestServers() {}

    /** The plug-in as built in target/classes, started in the folder. */
    public static StandInServer start(final Path folder) throws IOException {
        return StandInServer.start(folder, Path.of("target/classes"));
    }

    /** What the plug-in logs from now on, one message a line. */
    public static List<String> log(final StandInServer server) {
        final List<String> lines = new ArrayList<>();
        server.getPluginManager().getPlugin("Mekanized").getLogger().addHandler(new Handler() {
            @Override
            public void publish(final LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return lines;
    }

    /** The player places the pack's block {@code mekanized:<block>} at x y z; the machine there, or null. */
    public static MachineInstance place(final StandInServer server, final Player player, final String block,
                                        final int x, final int y, final int z) {
        player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key(block)));
        server.place(player, x, y, z, BlockFace.UP);
        return MachineEngine.get().machineAt(WorldPosition.of(server.world().getKey(), x, y, z)).orElse(null);
    }

    /** Inserts through the machine's top face, as the debug commands do; returns what it took. */
    public static long feed(final MachineInstance machine, final ResourceVariant variant, final long amount) {
        try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
            final long inserted = machine.capability(Capabilities.RESOURCE_HANDLER, Direction.UP).orElseThrow()
                    .insert(variant, amount, transaction);
            transaction.commit();
            return inserted;
        }
    }

    /** The amount of a resource type or item id held in one of the machine's storages. */
    public static long amount(final MachineInstance machine, final String storage, final Key resource) {
        long amount = 0;
        for (final StorageView view : machine.inspect().storages().get(storage)) {
            final ItemData item = view.isEmpty() ? null : view.variant().components().get(Items.DATA);
            if (!view.isEmpty() && resource.equals(item == null ? view.variant().type().key() : item.item())) {
                amount += view.amount();
            }
        }
        return amount;
    }

    /** Puts into one of the machine's storages, as a player does through its menu; returns what it took. */
    public static long put(final MachineInstance machine, final String storage, final ResourceVariant variant,
                           final long amount) {
        try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
            final long inserted = machine.context().storage(storage).insert(variant, amount, transaction);
            transaction.commit();
            return inserted;
        }
    }

    /** The registered resource type {@code mekanized:<name>} (a chemical, {@code fluid/<name>}, heat). */
    public static ResourceVariant resource(final String name) {
        return MachineEngine.get().registries().registry(Registries.RESOURCE_TYPE).get(MekanizedContent.key(name))
                .orElseThrow().variant();
    }
}
