package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.machine.ChunkLoaders;
import fr.syrelia.mekanized.machine.SaveLines;
import fr.syrelia.mekanized.paper.persist.LineStore;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.key.Key;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Chunk loaders (the pure {@link ChunkLoaders} registry holds WHICH machine asks for WHICH area), made real:
 * every loader holds plugin chunk tickets on each chunk within its radius, and tickets no longer wanted
 * are released.
 *
 * <p>Diffing the desired set against the held set makes the source of a registry change irrelevant.
 *
 * <p>Persisted to a file in the data folder.
 */
public final class PaperChunkLoaders {

    /** One chunk of one world — a single ticket holds one of these. */
    private record Chunk(Key world, int x, int z) {
    }

    private final Plugin plugin;
    private final Path file;
    /**
     * Chunks whose ticket change has been scheduled. A chunk in a world that is not loaded is
     * never added.
     */
    private final Set<Chunk> ticketed = new HashSet<>();

    private PaperChunkLoaders(Plugin plugin) {
        this.plugin = plugin;
        file = plugin.getDataFolder().toPath().resolve("chunk_loaders.txt");
    }

    /** Restore the persisted loaders and keep the file and the chunk tickets in sync with the registry. */
    public static void install(Plugin plugin) {
        PaperChunkLoaders loaders = new PaperChunkLoaders(plugin);
        loaders.load();
        // The registry callback is moved onto the scheduler. Each change rewrites the whole file,
        // then re-diffs the tickets.
        ChunkLoaders.onChange(() -> PaperWorld.scheduler().run(() -> {
            loaders.save();
            loaders.sync();
        }));
        // Initial sync for the restored loaders.
        PaperWorld.scheduler().run(loaders::sync);
    }

    /** Bring the held tickets in line with the loader registry. */
    private void sync() {
        Set<Chunk> wanted = new HashSet<>();
        for (Map.Entry<WorldPosition, Integer> loader : ChunkLoaders.loaders().entrySet()) {
            WorldPosition at = loader.getKey();
            // ">> 4" floors the block coordinate to a chunk coordinate. Block 17 gives chunk 1,
            // and block -1 gives chunk -1.
            int cx = at.position().x() >> 4, cz = at.position().z() >> 4;
            int radius = loader.getValue();
            // A radius r covers a (2r+1)×(2r+1) square. For example, radius 1 gives 9 chunks and
            // radius 0 gives only the loader's own chunk.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    wanted.add(new Chunk(at.world(), cx + dx, cz + dz));
                }
            }
        }
        // Release the tickets no longer wanted, then take the new ones.
        for (Chunk chunk : Set.copyOf(ticketed)) {
            if (!wanted.contains(chunk) && ticket(chunk, false)) {
                ticketed.remove(chunk);
            }
        }
        for (Chunk chunk : wanted) {
            if (!ticketed.contains(chunk) && ticket(chunk, true)) {
                ticketed.add(chunk);
            }
        }
    }

    private boolean ticket(Chunk chunk, boolean add) {
        World world = PaperWorld.world(chunk.world());
        if (world == null) {
            return false; // world not loaded — retried on the next sync
        }
        // The ticket change runs on the chunk's own scheduler, so true means scheduled, not yet
        // applied.
        PaperWorld.scheduler().run(world, chunk.x(), chunk.z(), () -> {
            if (add) {
                world.addPluginChunkTicket(chunk.x(), chunk.z(), plugin);
            } else {
                world.removePluginChunkTicket(chunk.x(), chunk.z(), plugin);
            }
        });
        return true;
    }

    private void load() {
        LineStore.load(plugin, file, SaveLines.CHUNK_LOADER_FIELDS, SaveLines::readChunkLoader);
    }

    private void save() {
        StringBuilder text = new StringBuilder();
        ChunkLoaders.loaders().forEach((position, radius) ->
                text.append(SaveLines.chunkLoader(position, radius)));
        LineStore.write(plugin, file, text);
    }
}
