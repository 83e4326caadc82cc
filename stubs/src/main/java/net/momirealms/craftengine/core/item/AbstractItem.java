// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item;

import java.util.Optional;

import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import net.momirealms.craftengine.libraries.nbt.CompoundTag;
import net.momirealms.craftengine.libraries.nbt.Tag;
import org.jetbrains.annotations.Nullable;

/** An item over a platform wrapper {@code W}, which keeps the NBT root. */
public abstract class AbstractItem<W> implements Item {
    protected final W wrapper;

    protected AbstractItem(W wrapper) {
        this.wrapper = wrapper;
    }

    /** A copy of the item's NBT root. */
    protected abstract CompoundTag tags();

    /** Stores {@code root} as the item's NBT. */
    protected abstract void tags(CompoundTag root);

    /** An independent item with the same contents. */
    public abstract AbstractItem<W> copy();

    /** The custom item this is, or null for a vanilla item. */
    public abstract @Nullable ItemDefinition getDefinitionOrNull();

    @Override
    public Optional<ItemBehavior> getBehavior() {
        return Optional.ofNullable(getDefinitionOrNull()).map(ItemDefinition::behavior);
    }

    @Override
    public @Nullable Tag getSparrowTag(Object... path) {
        Tag tag = tags();
        for (Object name : path) {
            if (!(tag instanceof CompoundTag compound)) {
                return null;
            }
            tag = compound.get(name.toString());
        }
        return tag;
    }

    @Override
    public void setSparrowTag(Tag value, Object... path) {
        CompoundTag root = tags();
        CompoundTag parent = root;
        for (int i = 0; i < path.length - 1; i++) {
            String name = path[i].toString();
            if (!(parent.get(name) instanceof CompoundTag)) {
                parent.put(name, new CompoundTag());
            }
            parent = (CompoundTag) parent.get(name);
        }
        parent.put(path[path.length - 1].toString(), value);
        tags(root);
    }

    @Override
    public void removeTag(Object... path) {
        CompoundTag root = tags();
        Tag parent = root;
        for (int i = 0; i < path.length - 1 && parent != null; i++) {
            parent = parent instanceof CompoundTag compound ? compound.get(path[i].toString()) : null;
        }
        if (parent instanceof CompoundTag compound && compound.remove(path[path.length - 1].toString()) != null) {
            tags(root);
        }
    }
}
