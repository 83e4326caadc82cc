// Stand-in for CraftEngine (net.momirealms.craftengine.bukkit): the members Mekanized calls.
package net.momirealms.craftengine.bukkit.item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.List;

import net.momirealms.craftengine.libraries.nbt.ByteArrayTag;
import net.momirealms.craftengine.libraries.nbt.CompoundTag;
import net.momirealms.craftengine.libraries.nbt.LongTag;
import net.momirealms.craftengine.libraries.nbt.NumericTag;
import net.momirealms.craftengine.libraries.nbt.StringTag;
import net.momirealms.craftengine.libraries.nbt.Tag;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * A Bukkit stack's NBT. The stack's persistent data is the {@code PublicBukkitValues} compound (one tag per key,
 * {@code namespace:key}); every other tag is kept, serialised, in that persistent data under {@code craftengine:nbt}.
 */
public final class BukkitItemWrapper {
    private static final String PUBLIC_BUKKIT_VALUES = "PublicBukkitValues";
    private static final NamespacedKey NBT = new NamespacedKey("craftengine", "nbt");
    private static final List<PersistentDataType<?, ?>> TYPES = List.of(PersistentDataType.STRING,
            PersistentDataType.LONG, PersistentDataType.INTEGER, PersistentDataType.BYTE_ARRAY,
            PersistentDataType.DOUBLE);

    private final ItemStack stack;

    public BukkitItemWrapper(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack stack() {
        return stack;
    }

    /** A copy of the stack's NBT root. */
    public CompoundTag tags() {
        PersistentDataContainer data = stack.getItemMeta().getPersistentDataContainer();
        byte[] bytes = data.get(NBT, PersistentDataType.BYTE_ARRAY);
        CompoundTag root = bytes == null ? new CompoundTag() : read(bytes);
        CompoundTag bukkit = new CompoundTag();
        for (NamespacedKey key : data.getKeys()) {
            if (!key.equals(NBT) && tag(value(data, key)) instanceof Tag tag) {
                bukkit.put(key.asString(), tag);
            }
        }
        if (!bukkit.isEmpty()) {
            root.put(PUBLIC_BUKKIT_VALUES, bukkit);
        }
        return root;
    }

    /** Stores {@code root} as the stack's NBT. */
    public void tags(CompoundTag root) {
        CompoundTag own = root.copy();
        Tag bukkit = own.remove(PUBLIC_BUKKIT_VALUES);
        stack.editMeta(meta -> {
            PersistentDataContainer data = meta.getPersistentDataContainer();
            CompoundTag values = bukkit instanceof CompoundTag compound ? compound : new CompoundTag();
            for (NamespacedKey key : data.getKeys()) {
                if (key.equals(NBT) || tag(value(data, key)) != null && values.get(key.asString()) == null) {
                    data.remove(key);
                }
            }
            values.entries().forEach((name, tag) -> {
                NamespacedKey key = NamespacedKey.fromString(name);
                if (tag.equals(tag(value(data, key)))) {
                    return;
                }
                switch (tag) {
                    case StringTag s -> data.set(key, PersistentDataType.STRING, s.value());
                    // Each numeric tag is stored as a long, so an int or byte tag set here reads
                    // back as a long tag, whereas real item NBT keeps each tag's own type.
                    case NumericTag n -> data.set(key, PersistentDataType.LONG, n.getAsLong());
                    case ByteArrayTag b -> data.set(key, PersistentDataType.BYTE_ARRAY, b.getAsByteArray());
                    default -> { }
                }
            });
            if (!own.isEmpty()) {
                data.set(NBT, PersistentDataType.BYTE_ARRAY, write(own));
            }
        });
    }

    private static Object value(PersistentDataContainer data, NamespacedKey key) {
        for (PersistentDataType<?, ?> type : TYPES) {
            try {
                return data.get(key, type);
            } catch (IllegalArgumentException otherType) {
                // try the next type
            }
        }
        return null;
    }

    private static Tag tag(Object value) {
        return switch (value) {
            case String s -> new StringTag(s);
            case Long l -> new LongTag(l);
            case Integer i -> new LongTag(i);
            case byte[] b -> new ByteArrayTag(b);
            // A double, or a value of any type not matched above, gives no tag here, so it never
            // shows under PublicBukkitValues, while Paper's item NBT lists every persistent value
            // there.
            case null, default -> null;
        };
    }

    private static byte[] write(CompoundTag tag) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static CompoundTag read(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (CompoundTag) in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
