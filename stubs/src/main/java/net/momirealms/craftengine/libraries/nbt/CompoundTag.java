// Stand-in for CraftEngine (net.momirealms.craftengine.libraries.nbt): the NBT tags Mekanized calls.
package net.momirealms.craftengine.libraries.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named tags; what an item's NBT paths walk through. */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> values = new LinkedHashMap<>();

    public Tag get(String key) {
        return values.get(key);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public Tag remove(String key) {
        return values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Map<String, Tag> entries() {
        return values;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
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
