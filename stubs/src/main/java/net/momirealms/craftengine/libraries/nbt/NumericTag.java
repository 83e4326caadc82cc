// Stand-in for CraftEngine (net.momirealms.craftengine.libraries.nbt): the NBT tags Mekanized calls.
package net.momirealms.craftengine.libraries.nbt;

/** A number tag. */
public abstract class NumericTag implements Tag {
    public abstract long getAsLong();
}
