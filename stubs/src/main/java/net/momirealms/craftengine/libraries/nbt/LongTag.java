// Stand-in for CraftEngine (net.momirealms.craftengine.libraries.nbt): the NBT tags Mekanized calls.
package net.momirealms.craftengine.libraries.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    public LongTag(long value) {
        this.value = value;
    }

    @Override
    public long getAsLong() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongTag t && t.value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
