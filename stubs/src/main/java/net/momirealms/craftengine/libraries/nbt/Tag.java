// Stand-in for CraftEngine (net.momirealms.craftengine.libraries.nbt): the NBT tags Mekanized calls.
package net.momirealms.craftengine.libraries.nbt;

/** An NBT value. */
public interface Tag {
    /** An independent copy (the same object for immutable tags). */
    default Tag copy() {
        return this;
    }
}
