// Stand-in for CraftEngine (net.momirealms.craftengine.libraries.nbt): the NBT tags Mekanized calls.
package net.momirealms.craftengine.libraries.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    public boolean add(Tag tag) {
        return values.add(tag);
    }

    public int size() {
        return values.size();
    }

    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(v -> copy.add(v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
