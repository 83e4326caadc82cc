// Stand-in for CraftEngine (net.momirealms.craftengine.libraries.nbt): the NBT tags Mekanized calls.
package net.momirealms.craftengine.libraries.nbt;

import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] value;

    public ByteArrayTag(byte[] value) {
        this.value = value.clone();
    }

    public byte[] getAsByteArray() {
        return value.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return Arrays.toString(value);
    }
}
