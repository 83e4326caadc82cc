/*
 * Saves the entangloporter buffers to "entangloporters.txt" in the plugin data folder and restores
 * them at install. install records the plugin and path, loads once, then starts a repeating task
 * that saves only when Entangloporters reports the buffers as dirty. save walks frequency, channel
 * and variant, and writes one SaveLines line per stored amount. Item variants are stored as Base64
 * of a serialized one-item stack, and other resources by their type key alone. load reverses this
 * line by line through LineStore.
 */
package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.mekanized.machine.Entangloporters;
import fr.syrelia.mekanized.machine.SaveLines;
import fr.syrelia.mekanized.paper.persist.LineStore;

import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import net.kyori.adventure.key.Key;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Persists the entangloporter frequencies between restarts as save-file text lines
 * (see {@link SaveLines}) - items stored serialized and Base64 encoded, other resources by key.
 */
public final class PaperEntangloporters {
    /**
     * 600 ticks, 30 seconds at the usual 20 ticks per second, used as both the first delay and the
     * period.
     */
    private static final long SAVE_TICKS = 600;

    /**
     * Null until install runs; save and load do nothing before then.
     */
    @Nullable
    private static Path file;
    @Nullable
    private static Plugin owner;

    private PaperEntangloporters() {
    }

    public static void install(Plugin plugin) {
        owner = plugin;
        file = plugin.getDataFolder().toPath().resolve("entangloporters.txt");
        load();
        // saves only when the buffers changed
        PaperWorld.scheduler().runTimer(() -> {
            if (Entangloporters.takeDirty()) {
                save();
            }
        }, SAVE_TICKS, SAVE_TICKS);
    }

    /**
     * Synchronized so that two saves never build and write the file at the same time.
     */
    public static synchronized void save() {
        // Reads the static fields once into locals, then checks them.
        Path target = file;
        Plugin plugin = owner;
        if (target == null || plugin == null) {
            return;
        }
        Base64.Encoder base64 = Base64.getEncoder();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Map<String, Map<ResourceVariant, Long>>> frequency : Entangloporters.buffers()
            .entrySet()) {
            // Holds each frequency's channel map locked while its channels and amounts are read.
            synchronized (frequency.getValue()) {
                for (Map.Entry<String, Map<ResourceVariant, Long>> channel : frequency.getValue().entrySet()) {
                    for (Map.Entry<ResourceVariant, Long> stored : channel.getValue().entrySet()) {
                        ResourceVariant variant = stored.getKey();
                        boolean items = Entangloporters.isItems(variant.category());
                        String payload;
                        if (items) {
                            // The stack has size 1 because it only encodes the variant; the amount
                            // goes into the line separately.
                            ItemStack item = PaperItems.toItemStack(variant, 1);
                            // A variant that cannot become a stack is left out of the file.
                            if (item == null) {
                                continue;
                            }
                            payload = base64.encodeToString(item.serializeAsBytes());
                        } else {
                            // Only the type key is saved, so load rebuilds the variant from its
                            // type's variant() and keeps none of its components.
                            payload = variant.type().key().asString();
                        }
                        text.append(SaveLines.entangloporter(new SaveLines.Stored(
                            frequency.getKey(), channel.getKey(), items, payload, stored.getValue()
                        )));
                    }
                }
            }
        }
        // The whole text is built first, then written in a single call.
        LineStore.write(plugin, target, text);
    }

    private static void load() {
        if (file == null || owner == null) {
            return;
        }
        Base64.Decoder base64 = Base64.getDecoder();
        // Each stored line is split into SaveLines.ENTANGLOPORTER_FIELDS parts before parsing.
        LineStore.load(owner, file, SaveLines.ENTANGLOPORTER_FIELDS, parts -> {
            SaveLines.Stored stored = SaveLines.readEntangloporter(parts);
            ResourceVariant variant;
            if (stored.item()) {
                // Decodes the Base64 payload back into a stack and takes its variant.
                variant = PaperItems.toResource(
                    ItemStack.deserializeBytes(base64.decode(stored.payload()))
                ).variant();
            } else {
                ResourceType type = type(Key.key(stored.payload()));
                // A type key missing from the registry drops that line.
                if (type == null) {
                    return;
                }
                variant = type.variant();
            }
            Entangloporters.load(stored.frequency(), stored.channel(), variant, stored.amount());
        });
    }

    @Nullable
    private static ResourceType type(Key key) {
        // Looks the key up in the engine's resource type registry; empty becomes null.
        return MachineEngine.get().registries().registry(Registries.RESOURCE_TYPE).get(key).orElse(null);
    }
}
